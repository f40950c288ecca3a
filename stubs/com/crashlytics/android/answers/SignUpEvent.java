// Stand-in for Answers' sign-up event (com.crashlytics.android.answers.SignUpEvent): Fabric
// Answers is not served on this registry.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }

    @Override
    String getEventType() {
        return "signUp";
    }
}
