package game.nilesh.cards325.model;

/**
 * The four suits, in the order of the suit icons and the trump picker.
 */
public enum SuitEnum {
    CLUB, HEART, SPADE, DIAMOND
}
