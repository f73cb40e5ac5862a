package com.sollenex.fund.commonlib.model.purchase;

/**
 * Card shown after a purchase: whether the user is bound already, the card type (-1 for none),
 * and the account and QR code it offers.
 */
public class PurchaseSucessCard {
    private boolean bind;
    private int type = -1;
    private String weAccount;
    private String qrCode;

    public boolean getBind() {
        return bind;
    }

    public int getType() {
        return type;
    }

    public String getWeAccount() {
        return weAccount;
    }

    public String getQrCode() {
        return qrCode;
    }
}
