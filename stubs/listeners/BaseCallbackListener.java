// Stand-in for the ad/play-services library's callback listener type, not the real library.
package listeners;

public interface BaseCallbackListener {
}
