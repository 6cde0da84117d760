/*
 * Mutable reward description passed to onRewarded: an amount that is 0 until set, and a type
 * string that is null until set.
 */
package org.galvalor.stark.openapi;

public class RewardTerm {
    private int amount;
    private String type;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
