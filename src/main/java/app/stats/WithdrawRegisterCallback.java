/*
 * Result callback for the bank-withdrawal registration request. It keeps the dialog and the values
 * computed in onSubmit, so that when the server answers, onResult can pass them with the response
 * or error to WithdrawDialog.handleRegisterResult.
 */
package app.stats;

import com.garratro.billet.commonlib.data.ResponseWithdrawRegister;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

public final class WithdrawRegisterCallback 
implements TransportApiClient.ResultCallback<ResponseWithdrawRegister> {
	
    /**
     * Holds the dialog itself; the guards in showRegisterResult decide whether a late answer is
     * still shown.
     */
    public final WithdrawDialog dialog;
    public final double amount;
    public final String amountString;
    public final String accountString;
    public final long amountCents;
    public final String user;
    
    public WithdrawRegisterCallback(WithdrawDialog dialog, double amount, String amountString,
			String accountString, long amountCents, String user) {
		super();
		this.dialog = dialog;
		this.amount = amount;
		this.amountString = amountString;
		this.accountString = accountString;
		this.amountCents = amountCents;
		this.user = user;
	}

	@Override
	public final void onResult(ResponseWithdrawRegister result,
			RequestException e) {
        
        WithdrawDialog.handleRegisterResult(dialog, amount, amountString, 
        		accountString, amountCents, user, result, e);
	}
}
