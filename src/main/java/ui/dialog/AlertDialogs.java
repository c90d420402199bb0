package ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ralvivan.watermelon.R;

public final class AlertDialogs {

    /**
     * Builds a platform AlertDialog around the custom R.layout.alert_dialog view instead of the
     * platform's own title, message and button areas.
     */
    public static class Builder {
        final AlertParams params;

        public Builder(@NonNull Context context) {
            params = new AlertParams(context);
        }

        /**
         * Creates an {@link AlertDialog} with the arguments supplied to this
         * builder.
         * <p>
         * Calling this method does not display the dialog. If no additional
         * processing is needed, {@link #show()} may be called instead to both
         * create and display the dialog.
         */
        public AlertDialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(params.context);
            // Inflated with no parent, so the layout's root layout attributes are not applied
            // here; setView places the view afterwards.
            View view = LayoutInflater.from(params.context).inflate(R.layout.alert_dialog, null, false);
            Button negative = (Button) view.findViewById(R.id.negative);
            Button neutral = (Button) view.findViewById(R.id.neutral);
            Button positive = (Button) view.findViewById(R.id.positive);
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            TextView tvMessage = (TextView) view.findViewById(R.id.message);
            View v0 = view.findViewById(R.id.view0);
            View v1 = view.findViewById(R.id.view1);
            // Title and message are hidden when null or empty. Buttons below are hidden only when
            // their text is null, so an empty string still shows a blank button.
            if (TextUtils.isEmpty(params.title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(params.title);
            }
            if (TextUtils.isEmpty(params.message)) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setText(params.message);
            }
            builder.setView(view);
            // The dialog must exist before the click listeners are built, because each listener
            // captures it to dismiss it.
            AlertDialog dialog = builder.create();
            // v1 is hidden when either the neutral or the positive text is null. v0 depends only
            // on the negative text.
            if (params.neutralText == null) {
                v1.setVisibility(View.GONE);
                neutral.setVisibility(View.GONE);
            } else {
                neutral.setText(params.neutralText);
            }
            if (params.negativeText == null) {
                v0.setVisibility(View.GONE);
                negative.setVisibility(View.GONE);
            } else {
                negative.setText(params.negativeText);
            }
            if (params.positiveText == null) {
                v1.setVisibility(View.GONE);
                positive.setVisibility(View.GONE);
            } else {
                positive.setText(params.positiveText);
            }

            // Every button dismisses the dialog before calling its listener. The "which" argument
            // is the clicked view's id (R.id.negative and so on), not a DialogInterface.BUTTON_*
            // constant.
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (params.negativeListener != null) {
                        params.negativeListener.onClick(dialog, v.getId());
                    }
                }
            });
            neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (params.neutralListener != null) {
                        params.neutralListener.onClick(dialog, v.getId());
                    }
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (params.positiveListener != null) {
                        params.positiveListener.onClick(dialog, v.getId());
                    }
                }
            });
            dialog.setCancelable(params.cancelable);
            // Touch-outside cancelling is switched on only for cancelable dialogs.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // Cancel and dismiss listeners are set even when null. The key listener is set only
            // when one was given.
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        /**
         * Sets the message to display.
         *
         * @param messageId The resource id of the message to display in the dialog body.
         */
        public Builder setMessage(@StringRes int messageId) {
            // getText keeps any styling spans from the string resource.
            params.message = params.context.getText(messageId);
            return this;
        }

        /**
         * Sets the message to display.
         *
         * @param message The message to display in the dialog body.
         */
        public Builder setMessage(@Nullable CharSequence message) {
            params.message = message;
            return this;
        }

        /**
         * Set a listener to be invoked when the dialog is canceled.
         * <p>
         * This will only be invoked when the dialog is canceled, if the creator
         * needs to know when it is dismissed in general, use
         * {@link #setOnDismissListener}.
         *
         * @param onCancelListener The {@link DialogInterface.OnCancelListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            params.cancelListener = onCancelListener;
            return this;
        }

        /**
         * Set a listener to be invoked when the dialog is dismissed.
         *
         * @param onDismissListener The {@link DialogInterface.OnDismissListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            params.dismissListener = onDismissListener;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Creates an {@link AlertDialog} with the arguments supplied to this
         * builder and immediately displays the dialog.
         * <p>
         * Calling this method is functionally identical to:
         * <pre>
         *     AlertDialog dialog = builder.create();
         *     dialog.show();
         * </pre>
         *
         * @return An {@link AlertDialog} created from the parameters supplied
         * to the builder.
         * @see #create()
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(@StringRes int titleId) {
            params.title = params.context.getText(titleId);
            return this;
        }

        /**
         * Set the title displayed in the {@link AlertDialog}.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(@Nullable CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * Null text hides this button. A null listener is allowed; the click then only dismisses.
         */
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.neutralText = text;
            params.neutralListener = listener;
            return this;
        }

        /**
         * Null text hides this button and also hides v1. A null listener is allowed; the click
         * then only dismisses.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }
    }
}
