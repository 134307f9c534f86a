/*
 * Base for alerts with a required message, held as literal text or a resource id in a MessageState
 * that subclasses can validate before realizing.
 */
package com.garrobex.widget.alertview;

abstract class MessageAlert extends Alert {

    final MessageState messageState = new MessageState();

    /**
     * Rejects null and zero-length text with IllegalArgumentException.
     */
    static void checkText(CharSequence charSequence) {
        if (charSequence == null) {
            throw new IllegalArgumentException("Cannot set null string");
        }
        if (charSequence.length() == 0) {
            throw new IllegalArgumentException("Cannot set an empty string");
        }
    }

    public void setMessage(CharSequence charSequence) {
        // The realized check runs first, so a realized alert throws IllegalStateException even for
        // invalid text; clearing resourceId leaves the literal text as the only source.
        checkNotRealized();
        checkText(charSequence);
        messageState.message = charSequence;
        messageState.resourceId = 0;
    }

    MessageState getMessageState() {
        return messageState;
    }

    static class MessageState {
        CharSequence message;
        int resourceId = 0;
        boolean locked;

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            if (object == this) {
                return true;
            }
            if (!(object instanceof MessageState)) {
                return false;
            }
            MessageState other = (MessageState) object;
            return (message != null ? message.equals(other.message) : other.message == null) &&
                    resourceId == other.resourceId && locked == other.locked;
        }

        void validate() {
            // Either source suffices; only both being unset fails.
            if (message == null && resourceId == 0) {
                throw new IllegalStateException("Alert has no message set");
            }
        }
    }
}
