/*
 * Holds two stateless checks: whether the context's locale language starts with lowercase "zh",
 * and whether a string is a plain decimal number. ThresholdDialog uses the numeric check to
 * replace bad input with "0".
 */
package com.ralvivan.function.newpon;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PonTool {
    public final boolean isChineseLocale(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull((Object) context, (String)"context");
        String language = context.getResources().getConfiguration().locale.getLanguage();
        Intrinsics.checkExpressionValueIsNotNull((Object)language, (String)"language");
        return StringsKt.startsWith((String)language, (String)"zh", (boolean)false);
    }

    public final boolean isNumeric(@NotNull String str) {
        Intrinsics.checkParameterIsNotNull((Object) str, (String)"str");
        // The whole string must match, so "-3.5" and "12" pass, while "+3", ".5", "3." and ""
        // fail.
        Regex pattern = new Regex((String)"-[0-9]+(\\.[0-9]+)?|[0-9]+(\\.[0-9]+)?");
        boolean matches = pattern.matches((CharSequence)str);
        return matches;
    }
}
