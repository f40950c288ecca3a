// Stand-in for CreditCardEntry's card model (com.devmarvel.creditcardentry.library.CreditCard):
// the library is not served on this registry. The values as typed in CreditCardForm.
package com.devmarvel.creditcardentry.library;

public class CreditCard {
    private final String cardNumber;
    private final String expDate;
    private final String securityCode;

    public CreditCard(String cardNumber, String expDate, String securityCode) {
        this.cardNumber = cardNumber;
        this.expDate = expDate;
        this.securityCode = securityCode;
    }

    /** Digits only. */
    public String getCardNumber() {
        return cardNumber;
    }

    /** "MM/YY". */
    public String getExpDate() {
        return expDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
