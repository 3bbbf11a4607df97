/*
 * Stand-in for PayPal's MEP payment settings type (obfuscated as com.paypal.android.MEP.m); the
 * game only declares a field of it.
 */
package com.paypal.android.MEP;

public class m
{
}
