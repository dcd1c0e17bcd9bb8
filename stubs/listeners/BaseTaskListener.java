// Stand-in for the ad/play-services library's task listener type, not the real library.
package listeners;

public interface BaseTaskListener {
}
