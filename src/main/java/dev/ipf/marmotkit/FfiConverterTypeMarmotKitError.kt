/*
 * Encodes each MarmotKitException variant as a 4-byte integer tag from 1 to 28 followed by its
 * string fields, and decodes that layout back into the matching subclass. write puts the tag and
 * then each field through FfiConverterString, read takes the tag first and reads the same fields
 * in the same order, and allocationSize adds 4 bytes for the tag to each field's string size so a
 * buffer can be sized before write runs. The three members share one tag table and one field
 * order, so changing or adding a variant means editing all three in step.
 */
package dev.ipf.marmotkit

import java.nio.ByteBuffer

/**
 * The integer tags are the wire format for errors; renumbering a variant in one member without the
 * matching change in the others makes read build the wrong exception or misread the fields that
 * follow.
 */
public object FfiConverterTypeMarmotKitError : FfiConverterRustBuffer<MarmotKitException> {
    /**
     * Consumes the tag with getInt, then reads exactly the strings that variant carries, leaving
     * buf just past this error; for example tag 16 reads two strings and yields MemberNotInGroup,
     * while tag 10 reads nothing more and yields TransportClosed.
     */
    override fun read(buf: ByteBuffer): MarmotKitException {
        return when(buf.getInt()) {
            // Each string is read through FfiConverterString in the same sequence write used, so
            // reading one field too many or too few would leave buf misaligned for any data after
            // this error.
            1 -> MarmotKitException.DuplicateIdentity(
                FfiConverterString.read(buf),
                )
            2 -> MarmotKitException.UnknownAccount(
                FfiConverterString.read(buf),
                )
            3 -> MarmotKitException.UnknownGroup(
                FfiConverterString.read(buf),
                )
            4 -> MarmotKitException.InvalidMessageDraft(
                FfiConverterString.read(buf),
                )
            5 -> MarmotKitException.InvalidHex(
                FfiConverterString.read(buf),
                )
            6 -> MarmotKitException.InvalidIdentity(
                FfiConverterString.read(buf),
                )
            7 -> MarmotKitException.InvalidKeyPackageEvent(
                FfiConverterString.read(buf),
                )
            8 -> MarmotKitException.MissingKeyPackage(
                FfiConverterString.read(buf),
                )
            9 -> MarmotKitException.Publish(
                FfiConverterString.read(buf),
                )
            // Tags 10, 11, 22, 26 and 27 carry no payload, so only the four tag bytes are consumed
            // and the exception is built with no arguments.
            10 -> MarmotKitException.TransportClosed(
                )
            11 -> MarmotKitException.RuntimeStopping(
                )
            12 -> MarmotKitException.AccountCatchUp(
                FfiConverterString.read(buf),
                )
            13 -> MarmotKitException.NotGroupAdmin(
                FfiConverterString.read(buf),
                )
            14 -> MarmotKitException.AdminCannotSelfRemove(
                FfiConverterString.read(buf),
                )
            15 -> MarmotKitException.WouldRemoveLastAdmin(
                FfiConverterString.read(buf),
                )
            // Two-field variants read groupIdHex first and memberIdHex second, matching write; the
            // arguments are positional, so the constructor's parameter order must follow that same
            // sequence.
            16 -> MarmotKitException.MemberNotInGroup(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            17 -> MarmotKitException.AlreadyAdmin(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            18 -> MarmotKitException.NotAdmin(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            19 -> MarmotKitException.StorageBusy(
                FfiConverterString.read(buf),
                )
            20 -> MarmotKitException.SecretNotFound(
                FfiConverterString.read(buf),
                )
            21 -> MarmotKitException.KeystoreUnavailable(
                FfiConverterString.read(buf),
                )
            22 -> MarmotKitException.EmptyPassphrase(
                )
            23 -> MarmotKitException.EncryptionFailed(
                FfiConverterString.read(buf),
                )
            24 -> MarmotKitException.Io(
                FfiConverterString.read(buf),
                )
            // Tag 25 carries an account string rather than a details string, matching what write
            // emits for ExternalSignerUnavailable.
            25 -> MarmotKitException.ExternalSignerUnavailable(
                FfiConverterString.read(buf),
                )
            26 -> MarmotKitException.ExternalSignerMismatch(
                )
            27 -> MarmotKitException.ExternalSignerRejected(
                )
            // Any tag outside 1 to 28, including 0 or a negative value, falls to the else branch
            // and throws, after the four tag bytes have already been consumed from buf.
            28 -> MarmotKitException.Runtime(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * Returns the exact byte count write will produce: 4 for the tag plus
     * FfiConverterString.allocationSize of each string field, so TransportClosed needs 4 and
     * MemberNotInGroup needs 4 plus the sizes of both strings. If this undercounts, a buffer sized
     * from it runs out of room during write; if it overcounts, space is left unused.
     */
    override fun allocationSize(value: MarmotKitException): ULong = when(value) {
        is MarmotKitException.DuplicateIdentity -> (
            4UL
            + FfiConverterString.allocationSize(value.`account`)
        )
        is MarmotKitException.UnknownAccount -> (
            4UL
            + FfiConverterString.allocationSize(value.`accountRef`)
        )
        is MarmotKitException.UnknownGroup -> (
            4UL
            + FfiConverterString.allocationSize(value.`groupIdHex`)
        )
        is MarmotKitException.InvalidMessageDraft -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.InvalidHex -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.InvalidIdentity -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.InvalidKeyPackageEvent -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.MissingKeyPackage -> (
            4UL
            + FfiConverterString.allocationSize(value.`account`)
        )
        is MarmotKitException.Publish -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.TransportClosed -> (
            4UL
        )
        is MarmotKitException.RuntimeStopping -> (
            4UL
        )
        is MarmotKitException.AccountCatchUp -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.NotGroupAdmin -> (
            4UL
            + FfiConverterString.allocationSize(value.`groupIdHex`)
        )
        is MarmotKitException.AdminCannotSelfRemove -> (
            4UL
            + FfiConverterString.allocationSize(value.`groupIdHex`)
        )
        is MarmotKitException.WouldRemoveLastAdmin -> (
            4UL
            + FfiConverterString.allocationSize(value.`groupIdHex`)
        )
        is MarmotKitException.MemberNotInGroup -> (
            4UL
            + FfiConverterString.allocationSize(value.`groupIdHex`) +
                FfiConverterString.allocationSize(value.`memberIdHex`)
        )
        is MarmotKitException.AlreadyAdmin -> (
            4UL
            + FfiConverterString.allocationSize(value.`groupIdHex`) +
                FfiConverterString.allocationSize(value.`memberIdHex`)
        )
        is MarmotKitException.NotAdmin -> (
            4UL
            + FfiConverterString.allocationSize(value.`groupIdHex`) +
                FfiConverterString.allocationSize(value.`memberIdHex`)
        )
        is MarmotKitException.StorageBusy -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.SecretNotFound -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.KeystoreUnavailable -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.EmptyPassphrase -> (
            4UL
        )
        is MarmotKitException.EncryptionFailed -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.Io -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
        is MarmotKitException.ExternalSignerUnavailable -> (
            4UL
            + FfiConverterString.allocationSize(value.`account`)
        )
        is MarmotKitException.ExternalSignerMismatch -> (
            4UL
        )
        is MarmotKitException.ExternalSignerRejected -> (
            4UL
        )
        is MarmotKitException.Runtime -> (
            4UL
            + FfiConverterString.allocationSize(value.`details`)
        )
    }

    /**
     * Writes the variant's tag and then its fields in the order read expects; buf must have at
     * least allocationSize(value) bytes remaining from its current position.
     */
    override fun write(value: MarmotKitException, buf: ByteBuffer) {
        // Each branch yields Unit so all arms share one type and the when can be used as an
        // expression below, which is what lets the compiler flag an unhandled subclass.
        when(value) {
            is MarmotKitException.DuplicateIdentity -> {
                // Tag 1 here must equal case 1 in read; every tag below mirrors its read branch
                // the same way.
                buf.putInt(1)
                FfiConverterString.write(value.`account`, buf)
                Unit
            }
            is MarmotKitException.UnknownAccount -> {
                buf.putInt(2)
                FfiConverterString.write(value.`accountRef`, buf)
                Unit
            }
            is MarmotKitException.UnknownGroup -> {
                buf.putInt(3)
                FfiConverterString.write(value.`groupIdHex`, buf)
                Unit
            }
            is MarmotKitException.InvalidMessageDraft -> {
                buf.putInt(4)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.InvalidHex -> {
                buf.putInt(5)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.InvalidIdentity -> {
                buf.putInt(6)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.InvalidKeyPackageEvent -> {
                buf.putInt(7)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.MissingKeyPackage -> {
                buf.putInt(8)
                FfiConverterString.write(value.`account`, buf)
                Unit
            }
            is MarmotKitException.Publish -> {
                buf.putInt(9)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.TransportClosed -> {
                // No fields follow tag 10, matching the zero-read branch in read and the bare 4 in
                // allocationSize.
                buf.putInt(10)
                Unit
            }
            is MarmotKitException.RuntimeStopping -> {
                buf.putInt(11)
                Unit
            }
            is MarmotKitException.AccountCatchUp -> {
                buf.putInt(12)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.NotGroupAdmin -> {
                buf.putInt(13)
                FfiConverterString.write(value.`groupIdHex`, buf)
                Unit
            }
            is MarmotKitException.AdminCannotSelfRemove -> {
                buf.putInt(14)
                FfiConverterString.write(value.`groupIdHex`, buf)
                Unit
            }
            is MarmotKitException.WouldRemoveLastAdmin -> {
                buf.putInt(15)
                FfiConverterString.write(value.`groupIdHex`, buf)
                Unit
            }
            is MarmotKitException.MemberNotInGroup -> {
                // groupIdHex is written before memberIdHex, the order read expects; swapping them
                // here alone would silently exchange the two values on decode, and the same holds
                // for tags 17 and 18.
                buf.putInt(16)
                FfiConverterString.write(value.`groupIdHex`, buf)
                FfiConverterString.write(value.`memberIdHex`, buf)
                Unit
            }
            is MarmotKitException.AlreadyAdmin -> {
                buf.putInt(17)
                FfiConverterString.write(value.`groupIdHex`, buf)
                FfiConverterString.write(value.`memberIdHex`, buf)
                Unit
            }
            is MarmotKitException.NotAdmin -> {
                buf.putInt(18)
                FfiConverterString.write(value.`groupIdHex`, buf)
                FfiConverterString.write(value.`memberIdHex`, buf)
                Unit
            }
            is MarmotKitException.StorageBusy -> {
                buf.putInt(19)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.SecretNotFound -> {
                buf.putInt(20)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.KeystoreUnavailable -> {
                buf.putInt(21)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.EmptyPassphrase -> {
                // EmptyPassphrase writes only its tag, 22, just as read rebuilds it with no
                // arguments.
                buf.putInt(22)
                Unit
            }
            is MarmotKitException.EncryptionFailed -> {
                buf.putInt(23)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.Io -> {
                buf.putInt(24)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
            is MarmotKitException.ExternalSignerUnavailable -> {
                // Like MissingKeyPackage and DuplicateIdentity, this variant sends its account
                // field, not details.
                buf.putInt(25)
                FfiConverterString.write(value.`account`, buf)
                Unit
            }
            is MarmotKitException.ExternalSignerMismatch -> {
                buf.putInt(26)
                Unit
            }
            is MarmotKitException.ExternalSignerRejected -> {
                buf.putInt(27)
                Unit
            }
            is MarmotKitException.Runtime -> {
                // Tag 28 is the highest value read accepts; a new variant needs the next number
                // added here, in read and in allocationSize together.
                buf.putInt(28)
                FfiConverterString.write(value.`details`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
