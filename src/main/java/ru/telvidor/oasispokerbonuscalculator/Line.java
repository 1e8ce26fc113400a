/*
 * A mutable holder: the name is fixed at construction, while count, payout and prob have
 * package-private setters, so a row can be updated in place after a calculation or an edit.
 */
package ru.telvidor.oasispokerbonuscalculator;

import java.io.Serializable;

/**
 * One row of a table: a combination's name, its count among all five-card hands, its payout and
 * its probability in percent. Serializable because Table stores its rows.
 */
public class Line implements Serializable {
    private String name;
    private int count;
    private int payout;
    /**
     * Percent of all hands. For example, a count of 4 gives 4 / 2598960 * 100, about 0.00015.
     */
    private double prob;

    Line(String name, int count, int payout, double prob){
        this.name = name;
        this.count = count;
        this.payout = payout;
        this.prob = prob;
    }

    void setCount(int count) {this.count = count;}
    void setPayout(int payout) {this.payout = payout;}
    void setProb(double prob) {this.prob = prob;}

    String getName() {return name;}
    int getCount() {return count;}
    int getPayout() {return payout;}
    double getProb() {return prob;}
}
