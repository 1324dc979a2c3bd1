package com.bravozo.consumer.utils.payment;

/**
 * Valid up to maxLength characters; longer input is refused.
 */
public class MaxLengthValidator extends FixedLengthValidator {

    public MaxLengthValidator(int maxLength) {
        super(maxLength);
    }

    @Override
    public boolean isValid() {
        return getValue().length() <= requiredLength;
    }
}
