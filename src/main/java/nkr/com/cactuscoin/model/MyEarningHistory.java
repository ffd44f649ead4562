/*
 * Records one earning with a job title, a timestamp, an icon string and a coin amount. Its field
 * names match the snake_case accessors.
 */
package nkr.com.cactuscoin.model;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyEarningHistory {

    private String job_title;
    private long timestamp;
    private String icon;
    private int coin_amount;

    public MyEarningHistory() {
    }

    public MyEarningHistory(String job_title, long timestamp, String icon, int coin_amount) {
        this.job_title = job_title;
        this.timestamp = timestamp;
        this.icon = icon;
        this.coin_amount = coin_amount;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCoin_amount() {
        return coin_amount;
    }

    public void setCoin_amount(int coin_amount) {
        this.coin_amount = coin_amount;
    }

    /**
     * SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, so a timestamp
     * of 0 gives "1970-01-01 00:00:00" in a UTC device zone. The output uses the device's default
     * time zone and locale. A new formatter is built on every call, so no instance is shared
     * between calls.
     */
    public String getFormattedDateTime(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(timestamp);
    }
}
