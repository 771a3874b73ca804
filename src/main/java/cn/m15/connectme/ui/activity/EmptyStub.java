/*
 * Declares an empty package-private class with no members or behaviour.
 */
package cn.m15.connectme.ui.activity;

class EmptyStub {
}
