/*
 * Lets a type expose an integer key; CardTransactionType returns its code.
 */
package payment.card;

public interface HasKey
{
	int getKey();
}
