// Stand-in for CreditCardGuide's card issuers (movile.com.creditcardguide.model.IssuerCode): the
// library is not served on this registry. The label is what CreditCardView shows as the flag.
package movile.com.creditcardguide.model;

public enum IssuerCode {
    VISA("VISA"),
    MASTERCARD("MasterCard"),
    AMEX("American Express");

    private final String label;

    IssuerCode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
