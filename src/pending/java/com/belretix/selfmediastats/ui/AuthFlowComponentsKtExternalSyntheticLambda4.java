/*
 * Captures every argument of one AppTextField call so that
 * AuthFlowComponentsKt.AppTextField$lambda$29 can be called again with the same values. The
 * constructor sets all fields once, and because they are final they never change afterwards.
 * invoke forwards the fields in constructor order, adds the Composer and Integer it receives, and
 * returns whatever the callee returns.
 */
package com.belretix.selfmediastats.ui;

import androidx.compose.foundation.text.KeyboardOptions;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.input.VisualTransformation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Recomposition callback that re-invokes the text field with its captured arguments.
public final class AuthFlowComponentsKtExternalSyntheticLambda4 implements Function2 {
    public final String value;
    public final Function1 onValueChange;
    public final String label;
    public final String placeholder;
    public final String errorText;
    public final boolean enabled;
    public final KeyboardOptions keyboardOptions;
    public final Modifier modifier;
    public final String testTag;
    public final VisualTransformation visualTransformation;
    public final Function2 trailingContent;
    /**
     * changed, changed1 and defaults are plain ints that are passed to the callee untouched.
     */
    public final int changed;
    public final int changed1;
    public final int defaults;

    public AuthFlowComponentsKtExternalSyntheticLambda4(String value, Function1 onValueChange, String label,
            String placeholder, String errorText, boolean enabled, KeyboardOptions keyboardOptions, Modifier modifier,
            String testTag, VisualTransformation visualTransformation, Function2 trailingContent, int changed,
            int changed1, int defaults) {
        this.value = value;
        this.onValueChange = onValueChange;
        this.label = label;
        this.placeholder = placeholder;
        this.errorText = errorText;
        this.enabled = enabled;
        this.keyboardOptions = keyboardOptions;
        this.modifier = modifier;
        this.testTag = testTag;
        this.visualTransformation = visualTransformation;
        this.trailingContent = trailingContent;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    /**
     * A first argument that is not a Composer, or a second that is not an Integer, throws
     * ClassCastException at the casts before the callee runs.
     */
    @Override
    public final Object invoke(Object composer, Object force) {
        return AuthFlowComponentsKt.AppTextField$lambda$29(this.value, this.onValueChange, this.label,
                this.placeholder, this.errorText, this.enabled, this.keyboardOptions, this.modifier, this.testTag,
                this.visualTransformation, this.trailingContent, this.changed, this.changed1, this.defaults,
                (Composer) composer, (Integer) force);
    }
}
