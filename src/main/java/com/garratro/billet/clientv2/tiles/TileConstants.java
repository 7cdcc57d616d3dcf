package com.garratro.billet.clientv2.tiles;

/**
 * A final class with no members, so it carries no constants.
 */
public final class TileConstants {
}
