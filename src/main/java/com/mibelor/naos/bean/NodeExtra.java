/*
 * Holds two AccNodeBean values, named download and login, as public fields.
 */
package com.mibelor.naos.bean;

public class NodeExtra {
  public AccNodeBean download;
  public AccNodeBean login;
}
