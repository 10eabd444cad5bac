/*
 * An empty public class in this package, with no members.
 */
package com.drabetia.phrasebook;

public class wrapper {
}
