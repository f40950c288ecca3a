// Stand-in for CreditCardGuide's card picture (movile.com.creditcardguide.view.CreditCardView):
// the library is not served on this registry. A card-shaped FrameLayout with two faces: the front
// shows the issuer flag, number and expiry date, the back the security code. Flipping swaps them.
package movile.com.creditcardguide.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import movile.com.creditcardguide.model.IssuerCode;

public class CreditCardView extends FrameLayout {
    private LinearLayout front;
    private LinearLayout back;
    private TextView flagTextView;
    private TextView numberTextView;
    private TextView expDateTextView;
    private TextView cvvTextView;

    public CreditCardView(Context context) {
        super(context);
        init(context);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreditCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.rgb(0x1F, 0x3A, 0x5F));
        card.setCornerRadius(dp(12));
        setBackground(card);
        int padding = (int) dp(16);
        setPadding(padding, padding, padding, padding);
        setMinimumHeight((int) dp(150));

        front = face(context);
        flagTextView = text(context, front, 16, Gravity.END);
        flagTextView.setTypeface(Typeface.DEFAULT_BOLD);
        numberTextView = text(context, front, 20, Gravity.START);
        numberTextView.setTypeface(Typeface.MONOSPACE);
        expDateTextView = text(context, front, 14, Gravity.END);

        back = face(context);
        cvvTextView = text(context, back, 16, Gravity.END);
        back.setVisibility(GONE);
    }

    private LinearLayout face(Context context) {
        LinearLayout face = new LinearLayout(context);
        face.setOrientation(LinearLayout.VERTICAL);
        addView(face, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return face;
    }

    private TextView text(Context context, LinearLayout face, int sp, int gravity) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setGravity(gravity);
        textView.setPadding(0, (int) dp(4), 0, (int) dp(4));
        face.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void chooseFlag(IssuerCode issuerCode) {
        flagTextView.setText(issuerCode != null ? issuerCode.getLabel() : null);
    }

    public void setTextNumber(String number) {
        numberTextView.setText(number);
    }

    public void setTextExpDate(String expDate) {
        expDateTextView.setText(expDate);
    }

    public void setTextCVV(String cvv) {
        cvvTextView.setText(cvv);
    }

    public boolean isShowingFront() {
        return front.getVisibility() == VISIBLE;
    }

    public void flipToBack() {
        front.setVisibility(GONE);
        back.setVisibility(VISIBLE);
    }

    public void flipToFront() {
        back.setVisibility(GONE);
        front.setVisibility(VISIBLE);
    }
}
