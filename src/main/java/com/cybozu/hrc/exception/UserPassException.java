/*
 * Checked exception with no members of its own beyond its serialization id.
 */
package com.cybozu.hrc.exception;

public class UserPassException extends Exception {

    private static final long serialVersionUID = -5637328777313865905L;

}
