/*
 * Plain Gson data holder for one record identified by id, symbol, date and time, carrying in, out
 * and inSubOut amounts split into Xl, L, M and S tiers, with Pct companions for the in and out
 * tiers. Every field is marked @Expose and reached only through a plain getter and setter, with no
 * checks and no value computed from another.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * Every field is boxed, so a value missing from parsed JSON stays null instead of becoming zero;
 * callers must check for null before unboxing.
 */
public class CapFlow {

  @Expose
  private String id;
  @Expose
  private String symbol;
  @Expose
  private String date;
  /**
   * time is a Long kept apart from the date string; neither is derived from the other here.
   */
  @Expose
  private Long time;
  @Expose
  private Double total;
  /**
   * Each in tier has a Pct field beside it; the class does not check that the tiers add up to
   * inTotal or that the Pct values match them.
   */
  @Expose
  private Double inTotal;
  @Expose
  private Double inXl;
  @Expose
  private Double inXlPct;
  @Expose
  private Double inL;
  @Expose
  private Double inLPct;
  @Expose
  private Double inM;
  @Expose
  private Double inMPct;
  @Expose
  private Double inS;
  @Expose
  private Double inSPct;
  /**
   * The out group mirrors the in group tier for tier, with the same absence of cross-checks.
   */
  @Expose
  private Double outTotal;
  @Expose
  private Double outXl;
  @Expose
  private Double outXlPct;
  @Expose
  private Double outL;
  @Expose
  private Double outLPct;
  @Expose
  private Double outM;
  @Expose
  private Double outMPct;
  @Expose
  private Double outS;
  @Expose
  private Double outSPct;
  /**
   * inSubOut values are stored as supplied, not computed from the in and out fields, so they can
   * disagree with them when set separately.
   */
  @Expose
  private Double inSubOutTotal;
  @Expose
  private Double inSubOutXl;
  @Expose
  private Double inSubOutL;
  @Expose
  private Double inSubOutM;
  @Expose
  private Double inSubOutS;


  /**
   * Accessors pass values straight through; passing null to a setter clears the field.
   */
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  /**
   * Unboxing getTime() into a long throws NullPointerException when time was never set.
   */
  public Long getTime() {
    return time;
  }

  public void setTime(Long time) {
    this.time = time;
  }

  public Double getTotal() {
    return total;
  }

  public void setTotal(Double total) {
    this.total = total;
  }

  public Double getInTotal() {
    return inTotal;
  }

  public void setInTotal(Double inTotal) {
    this.inTotal = inTotal;
  }

  public Double getInXl() {
    return inXl;
  }

  public void setInXl(Double inXl) {
    this.inXl = inXl;
  }

  public Double getInXlPct() {
    return inXlPct;
  }

  public void setInXlPct(Double inXlPct) {
    this.inXlPct = inXlPct;
  }

  public Double getInL() {
    return inL;
  }

  public void setInL(Double inL) {
    this.inL = inL;
  }

  public Double getInLPct() {
    return inLPct;
  }

  public void setInLPct(Double inLPct) {
    this.inLPct = inLPct;
  }

  public Double getInM() {
    return inM;
  }

  public void setInM(Double inM) {
    this.inM = inM;
  }

  public Double getInMPct() {
    return inMPct;
  }

  public void setInMPct(Double inMPct) {
    this.inMPct = inMPct;
  }

  public Double getInS() {
    return inS;
  }

  public void setInS(Double inS) {
    this.inS = inS;
  }

  public Double getInSPct() {
    return inSPct;
  }

  public void setInSPct(Double inSPct) {
    this.inSPct = inSPct;
  }

  public Double getOutTotal() {
    return outTotal;
  }

  public void setOutTotal(Double outTotal) {
    this.outTotal = outTotal;
  }

  public Double getOutXl() {
    return outXl;
  }

  public void setOutXl(Double outXl) {
    this.outXl = outXl;
  }

  public Double getOutXlPct() {
    return outXlPct;
  }

  public void setOutXlPct(Double outXlPct) {
    this.outXlPct = outXlPct;
  }

  public Double getOutL() {
    return outL;
  }

  public void setOutL(Double outL) {
    this.outL = outL;
  }

  public Double getOutLPct() {
    return outLPct;
  }

  public void setOutLPct(Double outLPct) {
    this.outLPct = outLPct;
  }

  public Double getOutM() {
    return outM;
  }

  public void setOutM(Double outM) {
    this.outM = outM;
  }

  public Double getOutMPct() {
    return outMPct;
  }

  public void setOutMPct(Double outMPct) {
    this.outMPct = outMPct;
  }

  public Double getOutS() {
    return outS;
  }

  public void setOutS(Double outS) {
    this.outS = outS;
  }

  public Double getOutSPct() {
    return outSPct;
  }

  public void setOutSPct(Double outSPct) {
    this.outSPct = outSPct;
  }

  public Double getInSubOutTotal() {
    return inSubOutTotal;
  }

  public void setInSubOutTotal(Double inSubOutTotal) {
    this.inSubOutTotal = inSubOutTotal;
  }

  public Double getInSubOutXl() {
    return inSubOutXl;
  }

  public void setInSubOutXl(Double inSubOutXl) {
    this.inSubOutXl = inSubOutXl;
  }

  public Double getInSubOutL() {
    return inSubOutL;
  }

  public void setInSubOutL(Double inSubOutL) {
    this.inSubOutL = inSubOutL;
  }

  public Double getInSubOutM() {
    return inSubOutM;
  }

  public void setInSubOutM(Double inSubOutM) {
    this.inSubOutM = inSubOutM;
  }

  public Double getInSubOutS() {
    return inSubOutS;
  }

  public void setInSubOutS(Double inSubOutS) {
    this.inSubOutS = inSubOutS;
  }

}
