// Stand-in for the ad SDK's initialization status, not the real library: it carries nothing.
package adinit;

public final class InitStatus {
}
