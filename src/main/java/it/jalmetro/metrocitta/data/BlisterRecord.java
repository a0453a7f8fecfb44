/*
 * In-memory grouping of one date with four lists of pill records, one list per pill class. It is
 * not a Sugar record itself. The caller fills it through the single add methods or the addAll
 * variants, all of which append and return this for chaining. Being Serializable, it can be passed
 * whole because every contained pill class is also Serializable.
 */
package it.jalmetro.metrocitta.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BlisterRecord implements Serializable {
    private Date date;
    /**
     * Lists start empty and are never replaced, so the getters return these same live lists and a
     * caller's changes show up in the record.
     */
    private List<StaminaPill> staminaPills = new ArrayList<>();
    private List<StrengthPill> strengthPills = new ArrayList<>();
    private List<EquilibriumPill> equilibriumPills = new ArrayList<>();
    private List<GenericPill> genericPills = new ArrayList<>();

    public BlisterRecord() {
    }

    public Date getDate() {
        return date;
    }

    /**
     * date stays null until this is called.
     */
    public BlisterRecord setDate(Date date) {
        this.date = date;
        return this;
    }

    public List<StaminaPill> getStaminaPills() {
        return staminaPills;
    }

    public List<GenericPill> getGenericPills() {
        return genericPills;
    }

    public BlisterRecord addStaminaPill(StaminaPill p) {
        staminaPills.add(p);
        return this;
    }

    public BlisterRecord addGenericPill(GenericPill p) {
        genericPills.add(p);
        return this;
    }

    /**
     * Appends in the order of the given list and keeps duplicates; passing null makes
     * ArrayList.addAll throw NullPointerException.
     */
    public BlisterRecord addAllStaminaPills(List<StaminaPill> list) {
        staminaPills.addAll(list);
        return this;
    }

    public BlisterRecord addAllGenericPills(List<GenericPill> list) {
        genericPills.addAll(list);
        return this;
    }

    public List<StrengthPill> getStrengthPills() {
        return strengthPills;
    }

    public BlisterRecord addStrengthPill(StrengthPill p) {
        strengthPills.add(p);
        return this;
    }

    public BlisterRecord addAllStrengthPills(List<StrengthPill> list) {
        strengthPills.addAll(list);
        return this;
    }

    public List<EquilibriumPill> getEquilibriumPills() {
        return equilibriumPills;
    }

    public BlisterRecord addEquilibriumPill(EquilibriumPill p) {
        equilibriumPills.add(p);
        return this;
    }

    public BlisterRecord addAllEquilibriumPills(List<EquilibriumPill> list) {
        equilibriumPills.addAll(list);
        return this;
    }

    @Override
    public String toString() {
        return "BlisterRecord{" +
                "date=" + date +
                ", staminaPills=" + staminaPills +
                ", strengthPills=" + strengthPills +
                ", equilibriumPills=" + equilibriumPills +
                ", genericPills=" + genericPills +
                '}';
    }
}
