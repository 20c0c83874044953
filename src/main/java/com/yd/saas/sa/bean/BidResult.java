package com.yd.saas.sa.bean;

/**
 * Outcome of a bid told to the winning or losing loader: the price on a win, the winner's price
 * and the reason on a loss.
 */
public class BidResult {
    public int winPrice;
    public int lossPrice;
    public int lossReason;
}
