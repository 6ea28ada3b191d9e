/*
 * Stand-in for the set-top box's firmware: its vendor display service, which tells whether HDMI
 * and the analogue TV output (the TV DAC) are plugged, 0 meaning unplugged. The stand-in box's
 * console sets the states that the real outputs would report.
 */
package android.view;

public class DisplayManager {
    private int hdmiHotPlugStatus = 1;
    private int tvHotPlugStatus = 0;

    public int getHdmiHotPlugStatus() {
        return hdmiHotPlugStatus;
    }

    public int getTvHotPlugStatus() {
        return tvHotPlugStatus;
    }

    public void setHdmiHotPlugStatus(int status) {
        hdmiHotPlugStatus = status;
    }

    public void setTvHotPlugStatus(int status) {
        tvHotPlugStatus = status;
    }
}
