package org.galvalor.stark.game.ads.common;

/**
 * Why a load ran: a NORMAL request or a RETRY after a failure.
 */
public enum LoadType {
    NORMAL,
    RETRY
}
