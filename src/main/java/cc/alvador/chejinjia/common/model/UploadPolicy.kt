/*
 * Holds upload policy fields: access id, expiry, host, policy, signature and target directory.
 */
package cc.alvador.chejinjia.common.model

class UploadPolicy {
    var accessid: String = ""
    var expire: Long = 0
    var host: String = ""
    var policy: String = ""
    var signature: String = ""
    var dir: String = ""
}
