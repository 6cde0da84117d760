package org.galvalor.stark.core.tracking

/**
 * Base of the OfferDaoVariant objects; it has no behaviour of its own.
 */
open class OfferDaoVariant
