// Stand-in for the house-ad part of the ad service, which is not part of this build: it shows nothing.
package core.shared.ads;

public class HouseAdHelper {
    public void destroy() {
    }
}
