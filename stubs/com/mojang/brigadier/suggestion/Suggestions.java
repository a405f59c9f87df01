// Stand-in for Brigadier's Suggestions: what a suggestion provider hands back.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
