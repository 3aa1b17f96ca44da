/*
 * Models error outcomes as a closed set of exception variants, each holding the string values its
 * case needs and exposing them through an overridden message. The companion object connects the
 * hierarchy to Rust-call status handling: when a call reports an error, its buffer goes to lift,
 * which delegates to FfiConverterTypeMarmotKitError to pick the matching variant. Because the
 * class is sealed, a `when` over a caught MarmotKitException can be exhaustive, and adding a
 * variant forces each such `when` to be updated.
 */
package dev.ipf.marmotkit

/**
 * The base constructor passes no message or cause to Exception, so the text a caller sees comes
 * only from each variant's message override.
 */
sealed class MarmotKitException: Exception() {
    
    class AccountCatchUp(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        /**
         * The getter recomputes on every read and formats the field as name=value, so a details of
         * "disk full" yields "details=disk full".
         */
        override val message
            get() = "details=${ details }"
    }
    
    class AdminCannotSelfRemove(
        val `groupIdHex`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "groupIdHex=${ groupIdHex }"
    }
    
    /**
     * Variants with two fields join their pairs with ", ", so groupIdHex "ab" and memberIdHex "cd"
     * give "groupIdHex=ab, memberIdHex=cd".
     */
    class AlreadyAdmin(
        val `groupIdHex`: kotlin.String, 
        val `memberIdHex`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "groupIdHex=${ groupIdHex }, memberIdHex=${ memberIdHex }"
    }
    
    class DuplicateIdentity(
        val `account`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "account=${ account }"
    }
    
    /**
     * A variant without fields reports an empty string rather than null, so code that prints
     * message gets "" and has to use the class itself to tell such cases apart.
     */
    class EmptyPassphrase(
        
        ) : MarmotKitException() {
        override val message
            get() = ""
    }
    
    class EncryptionFailed(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<MarmotKitException> {
        /**
         * Only the conversion happens here; the mapping from buffer to variant lives entirely in
         * FfiConverterTypeMarmotKitError, so that converter decides which subclass a caller
         * receives.
         */
        override fun lift(error_buf: RustBuffer.ByValue): MarmotKitException = FfiConverterTypeMarmotKitError.lift(error_buf)
    }

    
    class ExternalSignerMismatch(
        
        ) : MarmotKitException() {
        override val message
            get() = ""
    }
    
    class ExternalSignerRejected(
        
        ) : MarmotKitException() {
        override val message
            get() = ""
    }
    
    class ExternalSignerUnavailable(
        val `account`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "account=${ account }"
    }
    
    class InvalidHex(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    class InvalidIdentity(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    class InvalidKeyPackageEvent(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    class InvalidMessageDraft(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    class Io(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    class KeystoreUnavailable(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    class MemberNotInGroup(
        val `groupIdHex`: kotlin.String, 
        val `memberIdHex`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "groupIdHex=${ groupIdHex }, memberIdHex=${ memberIdHex }"
    }
    
    class MissingKeyPackage(
        val `account`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "account=${ account }"
    }
    
    /**
     * Unlike NotGroupAdmin, this variant also carries the member id, so its message names both the
     * group and the member.
     */
    class NotAdmin(
        val `groupIdHex`: kotlin.String, 
        val `memberIdHex`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "groupIdHex=${ groupIdHex }, memberIdHex=${ memberIdHex }"
    }
    
    class NotGroupAdmin(
        val `groupIdHex`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "groupIdHex=${ groupIdHex }"
    }
    
    class Publish(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    class Runtime(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    class RuntimeStopping(
        
        ) : MarmotKitException() {
        override val message
            get() = ""
    }
    
    class SecretNotFound(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    class StorageBusy(
        val `details`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "details=${ details }"
    }
    
    class TransportClosed(
        
        ) : MarmotKitException() {
        override val message
            get() = ""
    }
    
    /**
     * The field is named accountRef rather than account, and the message label follows that name,
     * as in "accountRef=x".
     */
    class UnknownAccount(
        val `accountRef`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "accountRef=${ accountRef }"
    }
    
    class UnknownGroup(
        val `groupIdHex`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "groupIdHex=${ groupIdHex }"
    }
    
    /**
     * Carries only the group id, so its message has the form groupIdHex=<id> with no member named.
     */
    class WouldRemoveLastAdmin(
        val `groupIdHex`: kotlin.String
        ) : MarmotKitException() {
        override val message
            get() = "groupIdHex=${ groupIdHex }"
    }
    

}
