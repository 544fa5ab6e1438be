/*
 * Acts as the root of one result: a start and an end string, the Top and Sum sections, and the
 * per-agent All list. Because Akd is Serializable, every object reachable from it, including the
 * List implementation assigned to all, must also be serializable or writing it fails.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;
import java.util.List;

public class Akd implements Serializable, Cloneable {
    private String start;
    private String end;
    private Top tops;
    private Sum sums;
    private List<All> all;

    public List<All> getAll() {
        return all;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public Sum getSums() {
        return sums;
    }

    public Top getTops() {
        return tops;
    }

    public void setAll(List<All> all) {
        this.all = all;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setSums(Sum sums) {
        this.sums = sums;
    }

    public void setTops(Top tops) {
        this.tops = tops;
    }

    @Override
    public String toString() {
        return "Akd{" +
                "start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", tops=" + tops +
                ", sums=" + sums +
                ", all=" + all +
                '}';
    }

    /**
     * super.clone() makes a shallow copy: the clone shares the same Top, Sum and List<All>, so
     * editing the list through one Akd shows in the other. The catch branch cannot run because Akd
     * implements Cloneable.
     */
    @Override
    public Akd clone() {
        try {
            return (Akd) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
