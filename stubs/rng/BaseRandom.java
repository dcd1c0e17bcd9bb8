// Stand-in for the ad/play-services library's random source base, not the real library.
package rng;

import java.util.Random;

public abstract class BaseRandom {
	public abstract Random createRandom();
}
