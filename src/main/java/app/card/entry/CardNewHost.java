/*
 * Lets whatever holds the card form know its view state was restored.
 */
package app.card.entry;

public interface CardNewHost {

    public void onCardFragmentRestored(CardNewView fr);

}
