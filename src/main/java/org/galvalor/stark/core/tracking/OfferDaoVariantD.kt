/*
 * Singleton of OfferDaoVariant, declaring no members or overrides itself.
 */
package org.galvalor.stark.core.tracking

object OfferDaoVariantD : OfferDaoVariant()
