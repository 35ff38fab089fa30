package com.solvoto.billing;

/** Lets a test make the billing stand-in answer paid (its field is package-private). */
public class Billing {
    public static void setPaid(boolean paid) {
        BookBilling.paid = paid;
    }
}
