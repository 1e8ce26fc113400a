/*
 * Serializable holder for a named table: an array of Line rows plus two doubles, mathExp and
 * dispersion. SavedFilesActivity reads it back from a saved file and passes it on as an Intent
 * extra.
 */
package ru.telvidor.oasispokerbonuscalculator;

import java.io.Serializable;

public class Table implements Serializable {
    private String name;
    private Line[] tablelinesList;
    private double mathExp;
    private double dispersion;

    /**
     * disp is a boxed Double unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    Table(String name, Line[] tablelinesList, double me, Double disp){
        this.name = name;
        this.tablelinesList = tablelinesList;
        this.mathExp = me;
        this.dispersion = disp;
    }

    void setName(String name) {this.name = name;}
    void setMathExp(double me) {this.mathExp = me;}
    void setDispersion(double disp) {this.dispersion = disp;}
    void setTablelinesList(Line[] tablelinesList) {this.tablelinesList = tablelinesList;}
    Line[] getTablelinesList() {return tablelinesList;}

    String getName() {return name;}
    /**
     * These getters box the primitive fields into Double.
     */
    Double getMathExp() {return mathExp;}
    Double getDispersion() {return dispersion;}
}
