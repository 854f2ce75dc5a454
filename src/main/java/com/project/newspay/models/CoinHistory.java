/*
 * Plain data holder with eight public string fields; the constructor sets only month, total and
 * claimed, and the other five stay null.
 */
package com.project.newspay.models;

public class CoinHistory {
    public String month;
    public String total;
    public String claimed;
    public String site;
    public String url;
    public String bookmarked;
    public String following;
    public String articleid;

    public CoinHistory(String month, String total, String claimed){
        this.month = month;
        this.total = total;
        this.claimed = claimed;
    }

}
