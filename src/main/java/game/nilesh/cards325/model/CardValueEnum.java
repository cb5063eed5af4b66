package game.nilesh.cards325.model;

/**
 * Card ranks from lowest to highest; tricks and hands are ordered by ordinal.
 */
public enum CardValueEnum {
    TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, JACK, QUEEN, KING, ACE
}
