/*
 * Declares an empty H5Config class with no members.
 */
package cc.alvador.chejinjia.h5.config

class H5Config
