/*
 * Card transaction kinds, each exposing its numeric code as the HasKey key.
 */
package payment.card;

public enum CardTransactionType implements HasKey
{
	PURCHASE(0),
	CASH_ADVANCE(1),
	CASHBACK(9),
	REFUND(32);
	
	private final int code;
	
	CardTransactionType(int code) {
		this.code = code;
	}
	
	public int getKey() {
		return code;
	}
	
}
