// Stand-in for the host mod's GrantWishC2S (2.2 layout): a wish request naming the dragon entity it is made to.
package com.dragonminez.common.network.C2S;

public class GrantWishC2S {
    private int dragonEntityId;
}
