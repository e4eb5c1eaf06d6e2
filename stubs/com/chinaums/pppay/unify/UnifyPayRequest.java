/* Stand-in for the China UMS unified payment plug-in, which no registry serves: it reaches no payment app, so no payment is made (unpaid). */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
