// Stand-in for the ad SDK's initialization listener, not the real library.
package adinit;

public interface InitListener {
	void onInitialized(InitStatus status);
}
