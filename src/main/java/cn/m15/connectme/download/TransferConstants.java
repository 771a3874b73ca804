/*
 * Empty final class; it declares no constants, fields or methods.
 */
package cn.m15.connectme.download;

public final class TransferConstants {

}
