/*
 * Wraps one Retrofit and OkHttp client for the app's REST server and exposes one asynchronous
 * method per endpoint; each method builds a request object, calls a private Retrofit service
 * interface and enqueues the call. Results come back through ResultCallback. JsonCallback hands
 * over the Gson-converted body, while BinaryCallback reads raw bytes that go either straight to
 * the caller or through ParsingCallback into a ResponseParser subclass. Every request passes
 * through addHeaders, which attaches the bearer token from App, and a 401 reaches authenticate,
 * which refreshes or re-requests tokens and retries or gives up with an EventBus post. The
 * singleton reads host, locale and logging settings only when it is built, so resetInstance must
 * run before getInstance can pick up changed settings.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import org.greenrobot.eventbus.EventBus;

import android.text.TextUtils;

import app.accounts.AccountStore;
import app.core.SecurePrefs;
import app.fare.Fare;
import app.util.AppUtils;
import app.util.Credentials;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.Check3dsRequestENR;
import com.garratro.billet.commonlib.data.Confirm3Ds10Request;
import com.garratro.billet.commonlib.data.Confirm3Ds10Response;
import com.garratro.billet.commonlib.data.Confirm3Ds20Result;
import com.garratro.billet.commonlib.data.FcmTokenRequestResponse;
import com.garratro.billet.commonlib.data.FieldDto;
import com.garratro.billet.commonlib.data.FieldPostDto;
import com.garratro.billet.commonlib.data.MojaTopupRequest;
import com.garratro.billet.commonlib.data.MojaTopupResponse;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.PurchaseFareRequest;
import com.garratro.billet.commonlib.data.Request3DsComplete;
import com.garratro.billet.commonlib.data.Request3DsHyperPayCheck;
import com.garratro.billet.commonlib.data.Request3DsMpesa;
import com.garratro.billet.commonlib.data.Request3DsRegister;
import com.garratro.billet.commonlib.data.RequestAddTagToAclWhite;
import com.garratro.billet.commonlib.data.RequestAddVirtualCard;
import com.garratro.billet.commonlib.data.RequestCheck3Ds;
import com.garratro.billet.commonlib.data.RequestCommissionMpesa;
import com.garratro.billet.commonlib.data.RequestEditCode;
import com.garratro.billet.commonlib.data.RequestQrPayMpesa;
import com.garratro.billet.commonlib.data.RequestQrTicket;
import com.garratro.billet.commonlib.data.RequestTagBlocking;
import com.garratro.billet.commonlib.data.RequestTopupVictoria;
import com.garratro.billet.commonlib.data.RequestTopupYemenAccount;
import com.garratro.billet.commonlib.data.RequestTopupYemenTag;
import com.garratro.billet.commonlib.data.RequestTransferComplete;
import com.garratro.billet.commonlib.data.RequestTransferStart;
import com.garratro.billet.commonlib.data.RequestWithdrawAtmRegister;
import com.garratro.billet.commonlib.data.RequestWithdrawComplete;
import com.garratro.billet.commonlib.data.RequestWithdrawRegister;
import com.garratro.billet.commonlib.data.RequestWithdrawYemen;
import com.garratro.billet.commonlib.data.Response3DsCheck;
import com.garratro.billet.commonlib.data.Response3DsComplete;
import com.garratro.billet.commonlib.data.Response3DsHyperPayCheck;
import com.garratro.billet.commonlib.data.Response3DsHyperPayConfirm;
import com.garratro.billet.commonlib.data.Response3DsRegister;
import com.garratro.billet.commonlib.data.ResponseCommissionMpesa;
import com.garratro.billet.commonlib.data.ResponseTagBalance;
import com.garratro.billet.commonlib.data.ResponseTopupVictoria;
import com.garratro.billet.commonlib.data.ResponseTransferComplete;
import com.garratro.billet.commonlib.data.ResponseTransferStart;
import com.garratro.billet.commonlib.data.ResponseWithdrawAtmRegister;
import com.garratro.billet.commonlib.data.ResponseWithdrawComplete;
import com.garratro.billet.commonlib.data.ResponseWithdrawRegister;
import com.garratro.billet.commonlib.data.ResponseWithdrawYemen;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.FareRaw;
import com.garratro.billet.commonlib.data.common.QrRequest;
import com.garratro.billet.commonlib.data.common.QrResponse;
import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.common.TransportItem;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.CoachRaw;
import com.garratro.billet.commonlib.data.dto.DebtPayRequest;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;
import com.garratro.billet.commonlib.data.dto.ExternalParameter;
import com.garratro.billet.commonlib.data.dto.ListEventRaw;
import com.garratro.billet.commonlib.data.dto.NewsItemRaw;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.ServiceStopRaw;
import com.garratro.billet.commonlib.data.dto.SupportField;
import com.garratro.billet.commonlib.data.dto.UserProfile;
import com.garratro.billet.commonlib.data.dtotrain.Check3dsResponse;
import com.garratro.billet.commonlib.data.dtotrain.LockTicketRequestMoja;
import com.garratro.billet.commonlib.data.dtotrain.LockTicketsRequest;
import com.garratro.billet.commonlib.data.dtotrain.LockedTicket;
import com.garratro.billet.commonlib.data.dtotrain.LockedTicketResultMoja;
import com.garratro.billet.commonlib.data.dtotrain.PayTicketRequestMojaDebug;
import com.garratro.billet.commonlib.data.dtotrain.PaymentRequestMoja;
import com.garratro.billet.commonlib.data.dtotrain.PaymentResultMoja;
import com.garratro.billet.commonlib.data.dtotrain.SearchResultMoja;
import com.garratro.billet.commonlib.data.dtotrain.Station;
import com.garratro.billet.commonlib.data.dtotrain.TicketReturnRequest;
import com.garratro.billet.commonlib.data.dtotrain.TicketReturnResponse;
import com.garratro.billet.commonlib.data.dtotrain.TicketsConfirmRequest;
import com.garratro.billet.commonlib.data.dtotrain.TicketsConfirmResponse;
import com.garratro.billet.commonlib.data.dtotrain.TicketsConfirmResponseMoja;
import com.garratro.billet.commonlib.data.dtotrain.TrainInstanceConfig;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.data.dtotrain.TrainResult;
import com.garratro.billet.commonlib.data.dtotrain.TrainTicket;
import com.garratro.billet.commonlib.data.rest.Request_Pay3ds;
import com.garratro.billet.commonlib.data.rest.tron.Request_PurchaseFareConfirm;
import com.garratro.billet.commonlib.data.rest.tron.Request_PurchaseFareStart;
import com.garratro.billet.commonlib.data.rest.tron.Response_Events;
import com.garratro.billet.commonlib.data.rest.tron.Response_PurchaseFareConfirm;
import com.garratro.billet.commonlib.data.rest.tron.Response_PurchaseFareStart;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import retrofit2.Call;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.Authenticator;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import java.io.CharArrayReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.stream.JsonReader;

import okhttp3.logging.HttpLoggingInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

public class TransportApiClient {
    /**
     * The lazily built singleton. getInstance creates it, and resetInstance clears it so that the
     * next getInstance builds a fresh client from the current settings.
     */
    private static TransportApiClient instance;
    /**
     * Shared by every endpoint method. Each retrofit.create call returns a proxy for one service
     * interface, and all of them are bound to the same OkHttp client and Gson converter.
     */
    private final Retrofit retrofit;
    private final String baseHost;
    /**
     * Read once when the instance is built and sent as Accept-Language on every request. A changed
     * locale preference takes effect only after resetInstance and a new getInstance.
     */
    private final String locale = SecurePrefs.getStringPref("locale");
    /**
     * Requests that cancelRequest can cancel, by the callback they were started with.
     */
    private final Map<ResultCallback<?>, Call<?>> pendingCalls = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Synchronized on the class, so concurrent first calls build only one client. The constructor
     * reads AppSettings and preferences at that moment.
     */
    public static synchronized TransportApiClient getInstance() {
        if (null == instance) {
            instance = new TransportApiClient();
        }
        return instance;
    }

    /**
     * Lets callers check for an existing client without building one, which getInstance would do
     * as a side effect.
     */
    public static synchronized boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * Builds the OkHttp client and Retrofit once per instance from the current AppSettings host
     * URL and preferences. Nothing configured here is read again later.
     */
    private TransportApiClient() {
        baseHost = AppSettings.getInstance().getHostUrl().replace("http://", "").replace("https://", "");

        // make retrofit
        OkHttpClient client;

        // addHeaders needs this instance for baseHost and locale, so it is bound as an instance
        // method reference; authenticate needs no instance state and is static.
        Interceptor headersInterceptor = this::addHeaders;
        Authenticator authenticator = TransportApiClient::authenticate;
        // The custom deserializer applies only to bodies that Retrofit converts through this Gson,
        // such as the checkEnr3ds response. ResponseParser subclasses use a plain new Gson() and
        // do not get it.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Check3dsResponse.class,
                        (JsonDeserializer<Check3dsResponse>) TransportApiClient::parseCheck3dsResponse)
                .create();

        // The logAllTraffic preference is read once here. It switches OkHttp logging from BASIC
        // (request and response lines only) to BODY (full headers and bodies).
        boolean logAll = false;
        if (SecurePrefs.getBooleanPref("logAllTraffic")) {
            logAll = true;
        }
        final boolean logAllTraffic = logAll;
        HttpLoggingInterceptor.Level level = logAll ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC;
        // passEvent is false, so logTraffic sends every logger line to AuditEvent under "net" and
        // never to AppUtils.logTrace, whatever the value of logAllTraffic. The flag only chooses
        // the level.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor(message -> logTraffic(logAllTraffic, false, message));
        logger.setLevel(level);

        // Response caching is off. A pool with zero idle connections closes each connection once
        // its request ends, so every request opens a new one, and only HTTP/1.1 is offered.
        // Interceptors run in the order added, so the logger sees the headers that addHeaders
        // attached. OkHttp consults the authenticator when a response has status 401.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(45L, TimeUnit.SECONDS)
                .writeTimeout(45L, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .connectionPool(new ConnectionPool(0, 5L, TimeUnit.MINUTES))
                .retryOnConnectionFailure(true)
                .authenticator(authenticator)
                .addInterceptor(headersInterceptor)
                .addInterceptor(logger);

        client = builder.build();
        // At most two enqueued calls run at once across the whole client; further calls wait in
        // the dispatcher queue until one finishes.
        client.dispatcher().setMaxRequests(2);

        // build retrofit
        retrofit = new Retrofit.Builder()
                .baseUrl(AppSettings.getInstance().getHostUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }

    /**
     * Only clears the static reference. This instance, and the calls already enqueued on it, keep
     * working, and the next getInstance builds a new client. It locks this object and then the
     * class, the same lock getInstance takes.
     */
    public synchronized void resetInstance() {
        synchronized (TransportApiClient.class) {
            instance = null;
        }
    }

    /**
     * Wraps the check parameters in a RequestCheck3Ds and posts it to the shared
     * payments/3ds/check path. The result or error arrives later on callback through JsonCallback.
     */
    public void checkPayment3ds(String ordernumber, String pa_res, String terminal,
                                String md, String amount, ResultCallback<Response3DsCheck> callback) {
        // Callers pass (card number, year, month, cvc, holder); RequestCheck3Ds takes the cvc as its key first.
        RequestCheck3Ds check3DsRequest = new RequestCheck3Ds(md, ordernumber, pa_res, terminal, amount);
        retrofit.create(PaymentService.class).check3ds(check3DsRequest)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Returns the host without its scheme prefix, computed in the constructor; this is the same
     * value sent as the Host header.
     */
    public String getHost() {
        return baseHost;
    }

    /**
     * Same endpoint as checkPayment3ds, but with a Request_Pay3ds body that the caller builds.
     */
    public void checkPayment3dsWithRequest(Request_Pay3ds requestPay3Ds, ResultCallback<Response3DsCheck> callback) {
        retrofit.create(PaymentService.class).check3dsRequest(requestPay3Ds)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Posts to the same withdrawals/register path as registerWithdrawal; only the request and
     * response types differ.
     */
    public void registerAtmWithdrawal(long accountId, String phone, ResultCallback<ResponseWithdrawAtmRegister> callback) {
        retrofit.create(PaymentService.class).registerAtmWithdrawal(new RequestWithdrawAtmRegister(accountId, phone))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Returns the enqueued Call so the caller can cancel it. The callback then gets
     * RequestException.canceled() from JsonCallback.onFailure. The ten strings reach
     * Request3DsRegister in the order given.
     */
    public Call<Response3DsRegister> register3ds(String merchantId, String callId,
                                                 String confirmationNumber, String method, String tionLevel,
                                                 String tranId, String paymentType, String authCode,
                                                 String paRes, String md, ResultCallback<Response3DsRegister> callback) {
        Call<Response3DsRegister> call = retrofit.create(PaymentService.class).register3ds(
                new Request3DsRegister(merchantId, callId, confirmationNumber, method,
                        tionLevel, tranId, paymentType, authCode, paRes, md));
        call.enqueue(new JsonCallback<>(callback));
        return call;
    }

    /**
     * Takes the same fields as register3ds plus a signature and posts them to payments/complete.
     * The returned Call can be canceled in the same way.
     */
    public Call<Response3DsComplete> complete3ds(String merchantId, String callId,
                                                 String confirmationNumber, String method, String tionLevel,
                                                 String tranId, String paymentType, String authCode,
                                                 String paRes, String md, String signature, ResultCallback<Response3DsComplete> callback) {

        Call<Response3DsComplete> call;
        call = retrofit.create(PaymentService.class).complete3ds(
                new Request3DsComplete(merchantId, callId, confirmationNumber, method,
                        tionLevel, tranId, paymentType, authCode, paRes, md, signature));
        call.enqueue(new JsonCallback<>(callback));
        return call;
    }

    /**
     * The completion request is built from the response of an earlier registerWithdrawal, so that
     * call has to have succeeded first.
     */
    public void completeWithdrawal(ResponseWithdrawRegister registerResponse, ResultCallback<ResponseWithdrawComplete> callback) {
        retrofit.create(PaymentService.class).completeWithdrawal(new RequestWithdrawComplete(registerResponse))
                .enqueue(new JsonCallback<>(callback));
    }

    public void registerWithdrawal(long accountId, String phone, ResultCallback<ResponseWithdrawRegister> callback) {
        retrofit.create(PaymentService.class).registerWithdrawal(new RequestWithdrawRegister(accountId, phone))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Goes through ThreeDsService to the shared check path and returns the Call so the caller can
     * cancel it.
     */
    public Call<ResponseTopupVictoria> topupVictoria(long accountId, double amount,
                                                     ResultCallback<ResponseTopupVictoria> callback) {
        Call<ResponseTopupVictoria> call = retrofit.create(ThreeDsService.class)
                .topupVictoria(new RequestTopupVictoria(accountId, amount));
        call.enqueue(new JsonCallback<>(callback));
        return call;
    }

    /**
     * The checkout id is sent as the ordernumber query parameter of a POST that has no body.
     */
    public void confirmHyperPayPayment(String checkoutId, ResultCallback<Response3DsHyperPayConfirm> callback) {
        retrofit.create(PaymentService.class).confirmHyperPayPayment(checkoutId)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Both topup methods here post to the shared check path with a Void result, so success is
     * reported as (null, null). They differ only in the request type.
     */
    public void topupYemenTag(long idTagId, String amount, long accountId, ResultCallback<Void> callback) {
        retrofit.create(PaymentService.class)
                .topupYemenTag(new RequestTopupYemenTag(idTagId, amount, accountId))
                .enqueue(new JsonCallback<>(callback));
    }

    public void topupYemenAccount(long idTagId, String amount, long accountId, ResultCallback<Void> callback) {
        retrofit.create(PaymentService.class)
                .topupYemenAccount(new RequestTopupYemenAccount(idTagId, amount, accountId))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Handles the PDF body itself instead of using BinaryCallback. A non-2xx status and an empty
     * body both become errors with code 0, and a successful read hands the whole file to the
     * callback as one byte array. The station prefix from AppSettings goes out as the prefix query
     * parameter.
     */
    public Call<ResponseBody> downloadTicketPdf(String orderNumber,
                                                ResultCallback<byte[]> callback) {
        Call<ResponseBody> call = retrofit.create(TrainService.class)
                .downloadTicketPdf(orderNumber, AppSettings.getInstance().getStationPrefix());
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                if (callback != null) callback.onResult(null, c.isCanceled() ?
                        RequestException.canceled() : RequestException.network(t.getMessage()));
            }

            @Override
            public void onResponse(Call<ResponseBody> c, retrofit2.Response<ResponseBody> response) {
                // If the call is canceled after its response has arrived, nothing is delivered. A
                // cancel that happens earlier reaches onFailure instead.
                if (callback == null || c.isCanceled()) return;
                if (!response.isSuccessful()) {
                    callback.onResult(null, RequestException.unexpectedResponseWithCodes(
                            response.code(), 0, "Unexpected error", null));
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onResult(null, RequestException.unexpectedResponseWithCodes(
                            response.code(), 0, "Empty response", null));
                    return;
                }
                try {
                    // bytes() reads the whole body into memory. The body is closed only after the
                    // callback returns.
                    byte[] bytes = body.bytes();
                    callback.onResult(bytes, null);
                    body.close();
                } catch (IOException e) {
                    callback.onResult(null, RequestException.unexpectedResponseWithCodes(
                            response.code(), 0, e.getMessage(), "Error reading response body"));
                }
            }
        });
        return call;
    }

    /**
     * The response passes through parseCheck3dsResponse, so a malformed body still arrives as
     * success with a Check3dsResponse whose isParsed flag was not set. Callers have to check
     * isParsed as well as the exception.
     */
    public void checkEnr3ds(Check3dsRequestENR request,
                            ResultCallback<Check3dsResponse> callback) {
        retrofit.create(TrainService.class).checkEnr3ds(request)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * apply in the request body carries deleteSeat. The ticket id goes into the path without
     * percent-encoding.
     */
    public Call<TicketReturnResponse> returnTicket(TrainTicket orderInfo, boolean deleteSeat,
                                                   ResultCallback<TicketReturnResponse> callback) {
        TicketReturnRequest request = new TicketReturnRequest();
        request.apply = deleteSeat;
        Call<TicketReturnResponse> call = retrofit.create(TrainService.class)
                .returnTicket(orderInfo.id, request);
        call.enqueue(new JsonCallback<>(callback));
        return call;
    }

    /**
     * A null or empty prefix is replaced by "none", so the path always ends in a non-empty key;
     * Retrofit rejects a null path value.
     */
    public void getTrainConfig(ResultCallback<TrainInstanceConfig> callback) {
        String stationPrefix = AppSettings.getInstance().getStationPrefix();
        if (TextUtils.isEmpty(stationPrefix)) {
            stationPrefix = "none";
        }
        retrofit.create(TrainService.class)
                .getTrainConfig(stationPrefix)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Posts to transfer/complete, the counterpart of the transfer path that startTransfer uses,
     * with the transfer id and check id.
     */
    public void completeTransfer(String transferId, String checkId, ResultCallback<ResponseTransferComplete> callback) {
        retrofit.create(AccountService.class)
                .completeTransfer(new RequestTransferComplete(transferId, checkId))
                .enqueue(new JsonCallback<>(callback));
    }

    public void startTransfer(long fromAccountId, long toAccountId, long amountKopecks, ResultCallback<ResponseTransferStart> callback) {
        retrofit.create(AccountService.class)
                .startTransfer(new RequestTransferStart(fromAccountId, toAccountId, amountKopecks))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Posts the checkout id, account id, amount and event id to the shared check path.
     */
    public void checkHyperPayPayment(String checkoutId, long accountId, long amount, long eventId, ResultCallback<Response3DsHyperPayCheck> callback) {
        retrofit.create(PaymentService.class).checkHyperPayPayment(
                new Request3DsHyperPayCheck(checkoutId, accountId, amount, eventId)).enqueue(new JsonCallback<>(callback));
    }

    public void topupMoja(long accountId, int amount, String accountPhone, String accountCurrency, ResultCallback<MojaTopupResponse> callback) {
        retrofit.create(PaymentService.class).topupMoja(new MojaTopupRequest(accountId, amount, accountPhone, accountCurrency))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Posts the debt id to acl/reauth. The result type is Void, so success arrives as (null,
     * null).
     */
    public void payDebt(String debtId, ResultCallback<Void> callback) {
        retrofit.create(PaymentService.class).reauthAcl(new DebtPayRequest(debtId)).enqueue(new JsonCallback<>(callback));
    }

    /**
     * The path fixes page 0, a page size of 20 and newest-first order by createdDate, so only the
     * latest twenty tickets come back.
     */
    public void getTrainTickets(ResultCallback<Paged<TrainTicket>> callback) {
        retrofit.create(TrainService.class)
                .getTrainTickets()
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Always requests page 0. Both dates are formatted by LocaleFormats.formatIsoSeconds before
     * going out as date_from and date_to.
     */
    public void getEvents(Date from, Date to, int pageSize,
                          ResultCallback<Response_Events> callback) {
        retrofit.create(EventService.class)
                .getExtEvents(0, pageSize, LocaleFormats.formatIsoSeconds(from), LocaleFormats.formatIsoSeconds(to))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * The confirm step of the fare purchase, posted to the shared confirm path with only the
     * reference id.
     */
    public void confirmPurchaseFare(String referenceId, ResultCallback<Response_PurchaseFareConfirm> callback) {
        retrofit.create(EventService.class)
                .confirmPurchaseFare(new Request_PurchaseFareConfirm(referenceId))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * The start step of the fare purchase, posted to the shared check path with the fare template
     * id and account id.
     */
    public void startPurchaseFare(long fareTemplateId, long accountId, ResultCallback<Response_PurchaseFareStart> callback) {
        retrofit.create(EventService.class)
                .startPurchaseFare(new Request_PurchaseFareStart(fareTemplateId, accountId))
                .enqueue(new JsonCallback<>(callback));
    }

    public void checkMpesa3ds(long orderNumber, String checkoutId, long amount,
                              double latitude, double longitude, ResultCallback<Response3DsCheck> callback) {
        retrofit.create(PaymentService.class).checkMpesa3ds(new Request3DsMpesa(orderNumber, checkoutId, amount))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * A non-empty qrType wins and is sent as the orderNumber query parameter; otherwise
     * extOrderNumber is sent as extOrderNumber. Retrofit drops null query values, so exactly one
     * parameter goes out. When both are empty, the method returns without a request and the
     * callback is never called.
     */
    public void getEventEntry(String qrType, String extOrderNumber,
                              ResultCallback<EventEntryRaw> callback) {
        Call<EventEntryRaw> result;
        if (!TextUtils.isEmpty(qrType)) {
            result = retrofit.create(AccountService.class).getEventStatus(null, qrType);
        } else if (!TextUtils.isEmpty(extOrderNumber)) {
            result = retrofit.create(AccountService.class).getEventStatus(extOrderNumber, null);
        } else {
            return;
        }
        result.enqueue(new JsonCallback<>(callback));
    }

    /**
     * The three methods that build a RequestQrTicket all post it to qr/pay, each through a
     * different factory method. One more method below posts a different body type to the same
     * path.
     */
    public void payQrDevice(long serviceId, long accountId, String code,
                            ResultCallback<ListEventRaw> callback) {
        retrofit.create(PaymentService.class).payQrTicket(
                RequestQrTicket.forDevice(serviceId, accountId, code))
                .enqueue(new JsonCallback<>(callback));
    }

    public void payQrTicket(long ticketType, Long number, String code, double latitude,
                            double longitude, ResultCallback<ListEventRaw> callback) {
        // The third argument to the factory is always null here.
        RequestQrTicket requestQrTicket = RequestQrTicket.forCode(ticketType, number, null, code, latitude, longitude);
        retrofit.create(PaymentService.class).payQrTicket(requestQrTicket)
                .enqueue(new JsonCallback<>(callback));
    }

    public void payQrMpesa(long idTagId, String phone, String qrType, double latitude,
                           double longitude, ResultCallback<Response3DsCheck> callback) {
        RequestQrPayMpesa request = new RequestQrPayMpesa(idTagId, qrType, phone, latitude, longitude);
        retrofit.create(PaymentService.class).payQrMpesa(request).enqueue(new JsonCallback<>(callback));
    }

    public void payQrTicketFromMpesa(long ticketType, long ticketNumber, String phone,
                                     ResultCallback<ListEventRaw> callback) {
        RequestQrTicket request = RequestQrTicket.forMpesaFromAccount(ticketType, ticketNumber, phone);
        retrofit.create(PaymentService.class).payQrTicket(request).enqueue(new JsonCallback<>(callback));
    }

    /**
     * routeId is sent as the fieldIds query value. A null routeId omits the filter, while 0 is
     * sent unchanged. The request asks for page 0 with a page size of 10000.
     */
    public void getServiceStops(Long routeId, ResultCallback<Paged<ServiceStopRaw>> callback) {
        List<Long> routeIds = routeId == null ? null : Collections.singletonList(routeId);
        retrofit.create(AccountService.class).getServiceStops(0, 10000, routeIds)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * The body is read as bytes and parsed by FareListParser, so an empty body or a parse failure
     * reaches the callback as an empty list with no exception.
     */
    public void getFares(String terminalId, String code, ResultCallback<List<FareRaw>> callback) {
        FareListParser parser = new FareListParser(this);
        retrofit.create(AccountService.class).getFares(terminalId, code)
                .enqueue(new BinaryCallback(new ParsingCallback<>(callback, parser)));
    }

    public void purchaseFare(long fareTypeId, long accountNumber, Fare fare,
                             ResultCallback<TicketRaw> callback) {
        retrofit.create(PaymentService.class).createTicket(
                new PurchaseFareRequest(fare, accountNumber, fareTypeId))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Only page 0, with up to 1000 tickets, is requested.
     */
    public void getTickets(ResultCallback<List<TicketRaw>> callback) {
        retrofit.create(AccountService.class)
                .getTickets(0, 1000)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Both null and 0 mean no route filter. A List query parameter repeats its name for each
     * element, so the request carries excludedWoType=13&excludedWoType=14 and, for a routeId of 5,
     * fieldIds=5.
     */
    public void getTransportItems(Long routeId, ResultCallback<Paged<TransportItem>> callback) {
        List<Long> routeIds = routeId == null || routeId == 0 ?
                null : Collections.singletonList(routeId);
        retrofit.create(AccountService.class)
                .getTransportItems(0, 1000, routeIds, Arrays.asList(13L, 14L))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Uses the same filter rule as getTransportItems: null or 0 sends no fieldIds. It requests
     * page 0 with up to 2500 routes.
     */
    public void getRoutes(Long fieldId, ResultCallback<Paged<RouteRaw>> callback) {
        List<Long> fieldIds = fieldId == null || fieldId == 0 ?
                null : Collections.singletonList(fieldId);
        retrofit.create(AccountService.class)
                .getRoutes(0, 2500, fieldIds)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Only the ids of fare and account are sent, while linkedAccount goes in whole. fare and
     * account are dereferenced here, so a null for either throws before any request.
     */
    public void addVirtualCard(String name, Fare fare, Account account, Account linkedAccount,
                               ResultCallback<TagRaw> callback) {
        retrofit.create(AccountService.class)
                .addVirtualCard(new RequestAddVirtualCard(name, fare.getId(), account.getId(), linkedAccount))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Sends the raw form of the account produced by toRaw(); the response is converted by Gson.
     */
    public void addAccount(Account account, ResultCallback<AccountRaw> callback) {
        retrofit.create(AccountService.class)
                .addAccount(account.toRaw())
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * isUsePutDelete chooses the verb style, here and in every update and delete below. When it is
     * true, PUT or DELETE is used on the resource path; when it is false, POST goes to an edit or
     * delete sub-path. Both variants carry the same id and body.
     */
    public void updateAccount(Account truticket, ResultCallback<AccountRaw> callback) {
        (AppSettings.getInstance().isUsePutDelete() ?
                retrofit.create(AccountService.class)
                        .updateAccount(truticket.getId(), truticket.toRaw())
                :
                retrofit.create(AccountService.class)
                        .updateAccountById(truticket.getId(), truticket.toRaw()))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Uses the binary path with AccountParser instead of Gson conversion, so an empty or
     * unparseable body gives a new AccountRaw and no exception. The id is turned into a string for
     * the path.
     */
    public void getAccountDetails(long id, ResultCallback<AccountRaw> callback) {
        AccountParser parser = new AccountParser(this);
        retrofit.create(AccountService.class)
                .getAccountById(id + "")
                .enqueue(new BinaryCallback(new ParsingCallback<>(callback, parser)));
    }

    /**
     * When isUsePutDelete is true this sends DELETE through deleteAccountById; otherwise it sends
     * POST through deleteAccount.
     */
    public void deleteAccount(long id, ResultCallback<AccountRaw> callback) {
        (AppSettings.getInstance().isUsePutDelete() ?
                retrofit.create(AccountService.class)
                        .deleteAccountById(id)
                :
                retrofit.create(AccountService.class)
                        .deleteAccount(id))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Parsed through AccountListParser, so to the caller a failed parse looks like an account list
     * with no entries.
     */
    public void getAccounts(ResultCallback<List<AccountRaw>> callback) {
        AccountListParser parser = new AccountListParser(this);
        retrofit.create(AccountService.class)
                .getAccounts()
                .enqueue(new BinaryCallback(new ParsingCallback<>(callback, parser)));
    }

    /**
     * The tag id is converted to a string for the path, and the verb is chosen by isUsePutDelete
     * as in updateAccount.
     */
    public void deleteTag(NfcTag idtag, ResultCallback<Void> callback) {
        (AppSettings.getInstance().isUsePutDelete() ?
                retrofit.create(AccountService.class)
                        .deleteTagById("" + idtag.getId())
                :
                retrofit.create(AccountService.class)
                        .deleteTag("" + idtag.getId()))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * A positive id updates the existing tag; an id of zero or below creates a new one through
     * addTag. In both cases the body is TagRaw.fromNfcTag(idtag).
     */
    public void saveTag(NfcTag idtag, ResultCallback<TagRaw> callback) {
        Call<TagRaw> result;
        if (idtag.getId() > 0) {
            result = AppSettings.getInstance().isUsePutDelete() ?
                    retrofit.create(AccountService.class)
                            .updateTagById("" + idtag.getId(), TagRaw.fromNfcTag(idtag))
                    :
                    retrofit.create(AccountService.class)
                            .updateTag("" + idtag.getId(), TagRaw.fromNfcTag(idtag));
        } else {
            result = retrofit.create(AccountService.class).addTag(TagRaw.fromNfcTag(idtag));
        }
        result.enqueue(new JsonCallback<>(callback));
    }

    /**
     * Returns the Call so the caller can cancel a pending QR request.
     */
    public Call<QrResponse> requestQrCode(NfcTag tag, ResultCallback<QrResponse> callback) {
        Call<QrResponse> call = retrofit.create(PaymentService.class).requestQrCode(new QrRequest(tag));
        call.enqueue(new JsonCallback<>(callback));
        return call;
    }

    /**
     * Parsed through TagListParser, so an empty or bad body gives an empty list.
     */
    public void getTags(ResultCallback<List<TagRaw>> callback) {
        TagListParser parser = new TagListParser(this);
        retrofit.create(AccountService.class)
                .getTagsList()
                .enqueue(new BinaryCallback(new ParsingCallback<>(callback, parser)));
    }

    public void getFields(ResultCallback<Paged<FieldDto>> callback) {
        retrofit.create(UserService.class).getFields().enqueue(new JsonCallback<>(callback));
    }

    public void getUserFields(ResultCallback<FieldPostDto> callback) {
        retrofit.create(UserService.class).getUserFields().enqueue(new JsonCallback<>(callback));
    }

    /**
     * FieldPostDto.create wraps the selected fields, both here and in updateFields.
     */
    public void addFields(List<FieldDto> selected, ResultCallback<Void> callback) {
        retrofit.create(UserService.class).addFields(FieldPostDto.create(selected))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Sends the selection to the field-removal endpoints. When isUsePutDelete is true it uses
     * DELETE with a body; otherwise it uses POST to fields/delete.
     */
    public void updateFields(List<FieldDto> selected, ResultCallback<Void> callback) {
        (AppSettings.getInstance().isUsePutDelete() ?
                retrofit.create(UserService.class).deleteFieldsBody(FieldPostDto.create(selected))
                :
                retrofit.create(UserService.class).deleteFields(FieldPostDto.create(selected)))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Calls the remove/code endpoint with GET and no parameters. deleteUserAccount, in contrast,
     * sends a code.
     */
    public void deleteUser(ResultCallback<Void> callback) {
        retrofit.create(UserService.class).removeUserCode().enqueue(new JsonCallback<>(callback));
    }

    public void getUserProfile(ResultCallback<UserProfile> callback) {
        retrofit.create(AccountService.class).getUserProfile().enqueue(new JsonCallback<>(callback));
    }

    public void getSupportFields(ResultCallback<List<SupportField>> callback) {
        retrofit.create(AccountService.class).getSupportFields().enqueue(new JsonCallback<>(callback));
    }

    /**
     * Sends PUT to user when isUsePutDelete is true and POST to user/edit otherwise, with the same
     * body.
     */
    public void updateProfile(UserProfile userProfile, ResultCallback<Void> callback) {
        (AppSettings.getInstance().isUsePutDelete() ?
                retrofit.create(AccountService.class).updateProfile(userProfile)
                :
                retrofit.create(AccountService.class).editUser(userProfile))
                .enqueue(new JsonCallback<>(callback));
    }

    public void addTagToWhiteList(String idTag, ResultCallback<Void> callback) {
        retrofit.create(PaymentService.class).addTagToWhiteList(new RequestAddTagToAclWhite(idTag))
                .enqueue(new JsonCallback<>(callback));
    }

    public void registerFcmToken(String deviceId, String tokenId, Long fcmId, ResultCallback<FcmTokenRequestResponse> callback) {
        retrofit.create(AccountService.class)
                .registerFcmToken(new FcmTokenRequestResponse(deviceId, tokenId, fcmId))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * A null fieldId leaves out the fieldIds filter.
     */
    public void getNews(Long fieldId, ResultCallback<Paged<NewsItemRaw>> callback) {
        retrofit.create(AccountService.class)
                .getNews(fieldId)
                .enqueue(new JsonCallback<>(callback));
    }

    public void getNewsItem(long itemId, ResultCallback<NewsItemRaw> callback) {
        retrofit.create(AccountService.class)
                .getNewsItem(itemId)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Each list element repeats its query name, and null arguments are left out. Only page 0 is
     * fetched, and the body goes through PagedEventParser, so a parse failure yields a new Paged
     * with no exception.
     */
    public void getEventEntries(String status, List<String> actions,
                                List<Long> tagIds, int pageSize, ResultCallback<Paged<EventEntryRaw>> callback) {
        PagedEventParser parser = new PagedEventParser(this);
        retrofit.create(AccountService.class)
                .getEvents(status, actions, tagIds, 0, pageSize)
                .enqueue(new BinaryCallback(new ParsingCallback<>(callback, parser)));
    }

    public void getExternalParameters(ResultCallback<List<ExternalParameter>> callback) {
        retrofit.create(TrainService.class)
                .getExternalParameters()
                .enqueue(new JsonCallback<>(callback));
    }

    public void getCoaches(ResultCallback<List<CoachRaw>> callback) {
        retrofit.create(TrainService.class)
                .getCoaches()
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Calls the obsStations endpoint with type 0 and the station prefix, or "none" when the prefix
     * is empty.
     */
    public void getStations(ResultCallback<List<Station>> callback) {
        String stationPrefix = AppSettings.getInstance().getStationPrefix();
        if (TextUtils.isEmpty(stationPrefix)) {
            stationPrefix = "none";
        }
        retrofit.create(TrainService.class)
                .getPrefixStations(0, stationPrefix)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Calls the stations endpoint rather than obsStations; otherwise it works like getStations.
     */
    public void getStationsByPrefix(ResultCallback<List<Station>> callback) {
        String stationPrefix = AppSettings.getInstance().getStationPrefix();
        if (TextUtils.isEmpty(stationPrefix)) {
            stationPrefix = "none";
        }
        retrofit.create(TrainService.class)
                .getStations(0, stationPrefix)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * The only method that records its call in pendingCalls, so cancelRequest works for this
     * callback. The entry is put before enqueue, so a cancel can find it as soon as the call
     * starts.
     */
    public void getTrainPersons(ResultCallback<Paged<TrainPerson>> callback) {
        Call<Paged<TrainPerson>> call = retrofit.create(TrainService.class)
                .getTrainPersons();
        pendingCalls.put(callback, call);
        call.enqueue(new JsonCallback<>(callback));
    }

    /**
     * Cancels the request started with this callback, if it is still running: the callback then
     * gets RequestException.canceled().
     */
    public void cancelRequest(ResultCallback<?> callback) {
        // Uses remove rather than get, so a second cancel with the same callback does nothing.
        Call<?> call = pendingCalls.remove(callback);
        if (call != null) {
            call.cancel();
        }
    }

    public void addTrainPerson(TrainPerson trainPerson, ResultCallback<TrainPerson> callback) {
        retrofit.create(TrainService.class)
                .addPerson(trainPerson)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * person.id goes into the path without percent-encoding, and the verb follows isUsePutDelete.
     */
    public void saveTrainPerson(TrainPerson person, ResultCallback<TrainPerson> callback) {
        (AppSettings.getInstance().isUsePutDelete() ?
                retrofit.create(TrainService.class).updatePerson(person.id, person)
                :
                retrofit.create(TrainService.class).editPerson(person.id, person))
                .enqueue(new JsonCallback<>(callback));
    }

    public void deleteTrainPerson(TrainPerson person, ResultCallback<TrainPerson> callback) {
        (AppSettings.getInstance().isUsePutDelete() ?
                retrofit.create(TrainService.class).deletePersonById(person.id)
                :
                retrofit.create(TrainService.class).deletePerson(person.id))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * skip_places_information is always true. The flags map by position: difference goes out as
     * transfers, transferred as with_reservations and seats as without_reservations.
     */
    public void searchTrainResults(String from, String to, String departureDate,
                                   boolean difference,
                                   boolean transferred, boolean seats,
                                   ResultCallback<List<TrainResult>> callback) {
        retrofit.create(TrainService.class)
                .searchTrainResults(true, from, to, departureDate,
                        difference, transferred, seats)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Returns the Call so the caller can cancel it. A null fareKind is left out of the query.
     */
    public Call<List<SearchResultMoja>> searchTrains(String from, String to, String departureDate,
                                                     boolean transferred, String fareKind,
                                                     ResultCallback<List<SearchResultMoja>> callback) {
        Call<List<SearchResultMoja>> call = retrofit.create(TrainService.class)
                .searchTrains(from, to, departureDate, transferred, fareKind);
        call.enqueue(new JsonCallback<>(callback));
        return call;
    }

    /**
     * Blocking always posts to acl. Unblocking sends the same request body either as DELETE with a
     * body or as POST to acl/delete, depending on isUsePutDelete.
     */
    public void setTagBlocked(String orderNumber, boolean block, String checkoutId, ResultCallback<Void> callback) {
        (block ?
                retrofit.create(PaymentService.class)
                        .blockTag(new RequestTagBlocking(orderNumber, checkoutId))
                :
                AppSettings.getInstance().isUsePutDelete() ?
                        retrofit.create(PaymentService.class)
                                .unblockTag(new RequestTagBlocking(orderNumber, checkoutId))
                        :
                        retrofit.create(PaymentService.class)
                                .deleteTagBlocking(new RequestTagBlocking(orderNumber, checkoutId)))
                .enqueue(new JsonCallback<>(callback));
    }

    public void requestMpesaCommission(long tagId, ResultCallback<ResponseCommissionMpesa> callback) {
        retrofit.create(PaymentService.class).requestMpesaCommission(new RequestCommissionMpesa(tagId))
                .enqueue(new JsonCallback<>(callback));
    }

    public void withdrawYemen(long accountNumber, String checkoutId, ResultCallback<ResponseWithdrawYemen> callback) {
        retrofit.create(PaymentService.class).withdrawYemen(new RequestWithdrawYemen(accountNumber, checkoutId))
                .enqueue(new JsonCallback<>(callback));
    }

    public void getTagBalance(String tagInfo, ResultCallback<ResponseTagBalance> callback) {
        retrofit.create(AccountService.class).getTagBalance(tagInfo)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Every field travels as a query parameter of the POST, not in a body. accountNumber is sent
     * as merchantEmail, and a null factorTop counts as false.
     */
    public void sendAppeal(String fio, String phone, String email, String reason,
                           String additional, String accountNumber, Boolean factorTop,
                           ResultCallback<Void> callback) {
        retrofit.create(AccountService.class)
                .sendAppeal(fio, phone, email, reason, additional, accountNumber,
                        factorTop != null && factorTop)
                .enqueue(new JsonCallback<>(callback));
    }

    public void lockTickets(LockTicketsRequest request, ResultCallback<List<LockedTicket>> callback) {
        retrofit.create(TrainService.class).lockTickets(request).enqueue(new JsonCallback<>(callback));
    }

    public void lockTicketsMoja(LockTicketRequestMoja request, ResultCallback<List<LockedTicketResultMoja>> callback) {
        retrofit.create(TrainService.class).lockTicketsMoja(request).enqueue(new JsonCallback<>(callback));
    }

    public void buyTicketsMoja(PayTicketRequestMojaDebug order, ResultCallback<List<TicketsConfirmResponseMoja>> callback) {
        retrofit.create(TrainService.class).buyTicketsMoja(order).enqueue(new JsonCallback<>(callback));
    }

    public void confirmTickets(TicketsConfirmRequest request, ResultCallback<TicketsConfirmResponse> callback) {
        retrofit.create(TrainService.class).confirmTickets(request).enqueue(new JsonCallback<>(callback));
    }

    /**
     * Sends a fixed value in the merchant_login request header alongside the body.
     */
    public void authorizePayment(PaymentRequestMoja request, ResultCallback<PaymentResultMoja> callback) {
        retrofit.create(TrainService.class).authorizeMojaPayment(request, "example_merchant")
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Both confirm3ds methods post the same request type to the same confirm path; they differ
     * only in the response type that Gson builds.
     */
    public Call<Confirm3Ds20Result> confirm3ds20(Confirm3Ds10Request request, ResultCallback<Confirm3Ds20Result> callback) {
        Call<Confirm3Ds20Result> call = retrofit.create(ThreeDsService.class).confirm3ds20(request);
        call.enqueue(new JsonCallback<>(callback));
        return call;
    }

    public Call<Confirm3Ds10Response> confirm3ds10(Confirm3Ds10Request request, ResultCallback<Confirm3Ds10Response> callback) {
        Call<Confirm3Ds10Response> call = retrofit.create(ThreeDsService.class).confirm3ds10(request);
        call.enqueue(new JsonCallback<>(callback));
        return call;
    }

    /**
     * The tag id goes as the idtagid query parameter of a POST that has no body.
     */
    public void activateExternalCard(long cardTagId, ResultCallback<TagRaw> callback) {
        retrofit.create(ExternalCardService.class).activateExternalCard(cardTagId)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * phone is sent as the code query parameter, through DELETE to user or POST to user/delete.
     */
    public void deleteUserAccount(String phone, ResultCallback<Void> callback) {
        (AppSettings.getInstance().isUsePutDelete() ?
                retrofit.create(UserService.class).deleteUser(phone)
                :
                retrofit.create(UserService.class).deleteUserByCode(phone))
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * Throws IllegalArgumentException synchronously, before any request, only when both values are
     * null; either one alone may be null.
     */
    public void sendContactChangeCode(String email, String phone, ResultCallback<Void> callback) {
        if (email == null && phone == null) {
            throw new IllegalArgumentException("Email and Phone cannot be both null");
        }
        RequestEditCode codeRequest = new RequestEditCode(email, phone);
        retrofit.create(UserService.class).requestContactChangeCode(codeRequest)
                .enqueue(new JsonCallback<>(callback));
    }

    /**
     * OkHttp calls this after a 401. Returning a Request retries with it, and returning null
     * passes the 401 on to the callback. The steps run in order. A body that mentions session
     * expired stops at once. Next comes a check for stored credentials, then a refresh with the
     * token kept under "s26", then a password login, which runs only when sessions are disabled.
     * Each success stores both new tokens before building the retry.
     */
    private static Request authenticate(Route route, Response response) {
        try {
            // peekBody copies at most 2048 bytes without consuming the body, so the 401 response
            // stays readable for JsonCallback when null is returned.
            byte[] peekBytes = response.body() != null ? response.peekBody(2048L).bytes() : null;
            // Lowercases with Locale.ROOT so the match ignores case whatever the device locale.
            if (peekBytes != null && new String(peekBytes, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT)
                    .contains("session expired")) {
                EventBus.getDefault().post(new IntParcelable());
                return null;
            }
        } catch (IOException ignored) {
        }
        // Reloaded from AccountStore on each 401. Only whether it exists matters here, apart from
        // the name and password used for password login.
        final Credentials credentials = new AccountStore(App.getContext()).reloadLogin();

        // Without stored login credentials nothing can be renewed, so it gives up after the same
        // EventBus post used for an expired session.
        if (credentials == null) {
            EventBus.getDefault().post(new IntParcelable());
            return null;
        } else {
            AuthApi authApi = AuthApi.createDefault();
            if (!TextUtils.isEmpty(SecurePrefs.getStringPref("s26"))) {
                try {
                    AuthApi.TokenResponse tokenResponse = authApi.refreshTokenSync(SecurePrefs.getStringPref("s26"));
                    final String refreshToken = tokenResponse.refreshToken;
                    final String accessToken = tokenResponse.accessToken;
                    // Both tokens must be non-empty; otherwise nothing is stored and control moves
                    // on to the sessions check.
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                        // The access token is stored before the retry is built, so the retry and
                        // later requests through addHeaders both carry the new token.
                        App.setAccessToken(accessToken);
                        SecurePrefs.putStringPref("s26", refreshToken);
                        // header replaces the Authorization value that addHeaders appended.
                        // Application interceptors do not run again for this follow-up request.
                        return response.request().newBuilder().header("Authorization",
                                "Bearer " + App.getAccessToken()).build();
                    }
                } catch (Exception e) {
                    // A failed refresh is only logged; the sessions check below decides what
                    // happens next.
                    AuditEvent.logException(e);
                }
            }
            // Password login runs only when sessions are disabled. With sessions enabled, a failed
            // refresh ends with the EventBus post and no retry.
            if (!AppSettings.getInstance().isSessionsEnabled()) {
                try {
                    AuthApi.TokenResponse tokenResponse = authApi.requestPasswordToken(credentials.name, credentials.password);
                    final String refreshToken = tokenResponse.refreshToken;
                    final String accessToken = tokenResponse.accessToken;
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                        App.setAccessToken(accessToken);
                        SecurePrefs.putStringPref("s26", refreshToken);
                        return response.request().newBuilder().header("Authorization",
                                "Bearer " + App.getAccessToken()).build();
                    }
                } catch (Exception e) {
                    AuditEvent.logException(e);
                }
            } else {
                EventBus.getDefault().post(new IntParcelable());
                return null;
            }

            // Reached when password login gave no usable tokens. It gives up without the EventBus post.
            return null;
        }
    }

    /**
     * Registered as the Gson deserializer for Check3dsResponse. It copies the element into
     * org.json and then requires a non-empty url, a non-empty ordernumber and a non-empty
     * paymentParams object; isParsed becomes true only when all three pass. On any failure it logs
     * and still returns the object, possibly with url or ordernumber already filled, so Gson never
     * fails for this type.
     */
    private static Check3dsResponse parseCheck3dsResponse(JsonElement jsonElement, Type type,
                                                          JsonDeserializationContext context) {
        Check3dsResponse result = new Check3dsResponse();
        try {
            JSONObject responseObject = new JSONObject(jsonElement.getAsJsonObject().toString());
            result.url = responseObject.getString("url");
            if (TextUtils.isEmpty(result.url)) {
                throw new JSONException("Bad parserCheck3dsResponse response: empty url");
            }

            result.ordernumber = responseObject.getString("ordernumber");
            if (TextUtils.isEmpty(result.ordernumber)) {
                throw new JSONException("Bad parserCheck3dsResponse response: empty ordernumber");
            }

            JSONObject params = responseObject.getJSONObject("paymentParams");
            result.paymentParams = new HashMap<>();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = params.getString(key);
                // Keys and values are form-encoded in UTF-8. A parameter named a b with the value
                // x&y is stored as a+b mapped to x%26y.
                value = URLEncoder.encode(value, StandardCharsets.UTF_8.name());
                result.paymentParams.put(URLEncoder.encode(key, StandardCharsets.UTF_8.name()), value);
            }
            // Checked after the loop, so an empty paymentParams object fails even when url and
            // ordernumber were valid.
            if (result.paymentParams.size() == 0) {
                throw new JSONException("Bad parserCheck3dsResponse response: empty paymentParams");
            }
            result.isParsed = true;
        } catch (Exception e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
        }
        return result;
    }

    /**
     * addHeader appends rather than replaces. The access token is read from App on every request,
     * so a refreshed token applies to the next call without rebuilding the client. Host is set to
     * baseHost, and OkHttp keeps that value because it adds Host only when none is present.
     */
    private Response addHeaders(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .addHeader("Accept-Language", locale)
                .addHeader("Accept", "*/*")
                .addHeader("User-agent", "enr.transit.maf")
                .addHeader("Host", baseHost)
                .addHeader("Authorization", "Bearer " + App.getAccessToken())
                .build();
        return chain.proceed(request);
    }

    /**
     * With passEvent true, the message always goes to AppUtils.logTrace and goes to AuditEvent
     * only when logAllTraffic is set. With passEvent false, it always goes to AuditEvent. The
     * constructor passes false.
     */
    private static void logTraffic(boolean logAllTraffic, boolean passEvent, String message) {
        if (logAllTraffic || !passEvent) {
            AuditEvent.log("net", message);
        }
        if (passEvent) {
            AppUtils.logTrace(message);
        }
    }

    /**
     * The raw bytes go straight to the caller. A successful response with no body arrives as a
     * zero-length array, not null.
     */
    public void downloadReceipt(long eventId, ResultCallback<byte[]> callback) {
        retrofit.create(PaymentService.class).downloadReceiptById(eventId)
                .enqueue(new BinaryCallback(callback));
    }

    /**
     * Works like downloadReceipt but calls receipt/download and adds a locale string.
     */
    public void downloadReceiptLocalized(long eventId, String localeString,
                                         ResultCallback<byte[]> callback) {
        retrofit.create(PaymentService.class).downloadReceipt(eventId, localeString)
                .enqueue(new BinaryCallback(callback));
    }

    /**
     * Adapts Retrofit's callback to ResultCallback. On success it passes the converted body, which
     * is null for Void results; failures become RequestException values. A null callback is
     * allowed and simply receives nothing.
     */
    static class JsonCallback<T> implements retrofit2.Callback<T> {

        private final ResultCallback<T> callback;

        JsonCallback(ResultCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // isCanceled tells a cancel apart from a network error, since Retrofit reports
            // cancellation through onFailure as well.
            if (callback != null) {
                callback.onResult(null,
                        call.isCanceled() ? RequestException.canceled() : RequestException.network(t.getMessage()));
            }
        }

        @Override
        public void onResponse(Call<T> c, retrofit2.Response<T> response) {
            // A cancellation that lands after the response has arrived is dropped silently.
            if (c.isCanceled() || callback == null) {
                return;
            }
            // isSuccessful means an HTTP status from 200 to 299.
            if (response.isSuccessful()) {
                callback.onResult(response.body(), null);
            } else {
                int httpCode = response.code();
                RequestException error;
                try {
                    // The error body can be read only once. It is logged before parsing, so a body
                    // that is not JSON is still recorded.
                    String body = response.errorBody() == null ? "" : response.errorBody().string();
                    AuditEvent.log("net", body);
                    // A 400 with {"error":"bad","code":17} gives the message bad, because message
                    // is absent, code 17 and the raw body. A body that is not JSON, such as an
                    // HTML page, throws here and falls to the catch, which uses code 0 and no
                    // body.
                    JSONObject object = new JSONObject(body);
                    String errorMessage = object.optString("message");
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = object.optString("error");
                    }
                    error = RequestException.unexpectedResponseWithCodes(httpCode,
                            object.optInt("code"), errorMessage, body);
                } catch (Exception e) {
                    error = RequestException.unexpectedResponseWithCodes(httpCode, 0,
                            e.getMessage(), null);
                }
                callback.onResult(null, error);
            }
        }
    }

    /**
     * On success, exception is null and data may still be null, as for Void results. On failure,
     * data is null and exception describes the cause.
     */
    public static interface ResultCallback<T> {
        void onResult(T data, RequestException exception);
    }

    /**
     * Reads a successful body fully into a byte array and, unlike JsonCallback, does not log error
     * bodies. A successful response without a body yields a zero-length array, which
     * ParsingCallback passes on to the parser's empty case.
     */
    private static class BinaryCallback implements retrofit2.Callback<ResponseBody> {

        private final ResultCallback<byte[]> callback;

        private BinaryCallback(ResultCallback<byte[]> callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (callback != null) {
                callback.onResult(null,
                        call.isCanceled() ? RequestException.canceled() : RequestException.network(t.getMessage()));
            }
        }

        @Override
        public void onResponse(Call<ResponseBody> c, retrofit2.Response<ResponseBody> response) {
            if (c.isCanceled() || callback == null) {
                return;
            }
            if (response.isSuccessful()) {
                try {
                    if (response.body() != null) {
                        byte[] bytes = response.body().bytes();
                        AppUtils.closeQuietly(response.body());
                        callback.onResult(bytes, null);
                    } else {
                        callback.onResult(new byte[0], null);
                    }
                } catch (IOException e) {
                    // A read failure after a 2xx status is reported as a network error.
                    callback.onResult(null, RequestException.network(e.getMessage()));
                }
            } else {
                int httpCode = response.code();
                RequestException error;
                try {
                    String body = response.errorBody() == null ? "" : response.errorBody().string();
                    JSONObject object = new JSONObject(body);
                    String errorMessage = object.optString("message");
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = object.optString("error");
                    }
                    error = RequestException.unexpectedResponseWithCodes(httpCode,
                            object.optInt("code"), errorMessage, body);
                } catch (Exception e) {
                    error = RequestException.unexpectedResponseWithCodes(httpCode, 0,
                            e.getMessage(), null);
                }
                callback.onResult(null, error);
            }
        }
    }

    /**
     * Sits between BinaryCallback and the caller and turns bytes into T through a ResponseParser.
     * (bytes, null) is parsed and (null, e) passes e on. (null, null) and (bytes, e) are both
     * replaced by a network error with the message Invalid network result.
     */
    private class ParsingCallback<T> implements ResultCallback<byte[]> {

        private final ResultCallback<T> callback;
        private final ResponseParser<T> parser;

        ParsingCallback(ResultCallback<T> realCallback, ResponseParser<T> requestParser) {
            this.callback = realCallback;
            this.parser = requestParser;
        }

        @Override
        public void onResult(byte[] data, RequestException exception) {
            if (exception != null || data == null) {
                if (exception == null || data != null) {
                    exception = RequestException.network("Invalid network result");
                }
                callback.onResult(null, exception);
            } else {
                // parseBytes does not throw on bad JSON; it returns createEmpty(), so the caller
                // gets an empty result and no exception.
                callback.onResult(parser.parseBytes(data), null);
            }
        }
    }

    /**
     * A non-static inner class, so each subclass instance belongs to a TransportApiClient; this is
     * why their constructors call client.super(). parseBytes decodes UTF-8 into a char array,
     * reads it with a JsonReader and returns createEmpty() for null, zero-length or unparseable
     * input. Subclasses supply parse and createEmpty.
     */
    @SuppressWarnings("WeakerAccess")
    abstract class ResponseParser<T> {

        T parseBytes(byte[] data) {
            T r;
            // A null or zero-length body counts as empty, so getAccountDetails gets a new
            // AccountRaw rather than null.
            if (data == null || data.length == 0) {
                r = createEmpty();
            } else {
                char[] chars = AppUtils.utf8ToChars(data, true);
                CharArrayReader arrayReader = new CharArrayReader(chars);
                JsonReader json = new JsonReader(arrayReader);
                try {
                    // Uses a fresh plain Gson rather than the configured one, so the
                    // Check3dsResponse deserializer does not apply here.
                    r = parse(json, new Gson());
                } catch (Exception e) {
                    AppUtils.logError(e);
                    r = createEmpty();
                }
                // wipe the decoded response text from memory
                Arrays.fill(chars, 'X');
            }
            return r;
        }

        /**
         * Reads the value from the reader and returns it. Any exception thrown here is caught by
         * parseBytes.
         */
        protected abstract T parse(JsonReader json, Gson gson);

        /**
         * Supplies the result for empty bodies and parse failures; each subclass in this package
         * returns a new object on every call.
         */
        protected abstract T createEmpty();
    }

    /**
     * Retrofit endpoints for accounts, tags, events, routes, news and the user profile. Paths
     * without a leading slash resolve under the path of the base URL, while paths starting with /
     * replace that path and begin at the host root. For a host URL without a path, both forms give
     * the same URL.
     */
    private interface AccountService {

        @GET("api/v2/accounts")
        Call<ResponseBody> getAccounts();

        @GET("api/v2/user")
        Call<UserProfile> getUserProfile();

        @GET("api/v2/tickets")
        Call<List<TicketRaw>> getTickets(@Query("page") int page, @Query("page_size") int pageSize);

        /**
         * Each list element becomes its own action or idtagId parameter, and null arguments are
         * left out.
         */
        @GET("api/v2/uevents")
        Call<ResponseBody> getEvents(@Query("status") String status, @Query("action") List<String> eventTypes,
                                     @Query("idtagId") List<Long> tagIds, @Query("page") int page,
                                     @Query("page_size") int pageSize);

        /**
         * Both parameters are optional; getEventEntry sends exactly one of them.
         */
        @GET("api/v2/uevents/status")
        Call<EventEntryRaw> getEventStatus(@Query("extOrderNumber") String extOrderNumber,
                                           @Query("orderNumber") String orderNumber);

        @GET("api/v2/fares")
        Call<ResponseBody> getFares(@Query("terminalId") String terminalId, @Query("code") String code);

        @POST("api/v2/accounts/transfer/complete")
        Call<ResponseTransferComplete> completeTransfer(@Body RequestTransferComplete request);

        @GET("api/v2/services/stops")
        Call<Paged<ServiceStopRaw>> getServiceStops(@Query("page") Integer page,
                                                    @Query("page_size") Integer pageSize,
                                                    @Query("fieldIds") List<Long> field);

        @POST("api/v2/accounts/transfer")
        Call<ResponseTransferStart> startTransfer(@Body RequestTransferStart request);

        @GET("api/v2/services")
        Call<Paged<RouteRaw>> getRoutes(@Query("page") Integer pageNumber,
                                        @Query("page_size") Integer pageSize,
                                        @Query("fieldIds") List<Long> fieldId);

        @GET("api/v2/services/devices")
        Call<Paged<TransportItem>> getTransportItems(@Query("page") Integer pageNumber,
                                                     @Query("page_size") Integer pageSize,
                                                     @Query("fieldIds") List<Long> fieldId,
                                                     @Query("excludedWoType") List<Long> excludedWoType);

        @POST("api/v2/accounts")
        Call<AccountRaw> addAccount(@Body AccountRaw account);

        /**
         * encoded = true puts the value into the path as it is, without percent-encoding. Numeric
         * ids are unaffected, but a string id containing / or ? would change the URL.
         */
        @POST("/api/v2/accounts/edit/{account_id}")
        Call<AccountRaw> updateAccountById(@Path(value = "account_id", encoded = true) long id,
                                           @Body AccountRaw account);

        @PUT("api/v2/accounts/{account_id}")
        Call<AccountRaw> updateAccount(@Path(value = "account_id", encoded = true) long id,
                                       @Body AccountRaw account);

        @POST("/api/v2/accounts/delete/{account_id}")
        Call<AccountRaw> deleteAccount(@Path(value = "account_id", encoded = true) long id);

        @DELETE("api/v2/accounts/{account_id}")
        Call<AccountRaw> deleteAccountById(@Path(value = "account_id", encoded = true) long id);

        @GET("api/v2/accounts/{account_id}")
        Call<ResponseBody> getAccountById(@Path(value = "account_id", encoded = true) String id);

        @GET("api/v2/idtags")
        Call<ResponseBody> getTagsList();

        /**
         * The filters are fixed in the path. The key parameter appears twice, so the server
         * receives both keys.
         */
        @GET("/api/v2/fields/support?extended=false&acl=false&key=enr_special_seats_quota&key=user_kind")
        Call<List<SupportField>> getSupportFields();

        @POST("api/v2/idtags")
        Call<TagRaw> addTag(@Body TagRaw tagId);

        @PUT("api/v2/idtags/{tag_id}")
        Call<TagRaw> updateTagById(@Path(value = "tag_id", encoded = true) String id,
                                   @Body TagRaw tagRaw);

        @POST("api/v2/idtags/edit/{tag_id}")
        Call<TagRaw> updateTag(@Path(value = "tag_id", encoded = true) String id,
                               @Body TagRaw tagRaw);

        @DELETE("api/v2/idtags/{tag_id}")
        Call<Void> deleteTagById(@Path(value = "tag_id", encoded = true) String id);

        @POST("api/v2/idtags/delete/{tag_id}")
        Call<Void> deleteTag(@Path(value = "tag_id", encoded = true) String id);

        /**
         * Posts to the same idtags path as addTag, but with a RequestAddVirtualCard body.
         */
        @POST("api/v2/idtags")
        Call<TagRaw> addVirtualCard(@Body RequestAddVirtualCard virtualCard);

        @GET("api/v2/assets/all")
        Call<Paged<NewsItemRaw>> getNews(@Query("fieldIds") Long fieldId);

        @GET("api/v2/assets/{item_id}")
        Call<NewsItemRaw> getNewsItem(@Path("item_id") long itemId);

        @POST("api/v2/user/token")
        Call<FcmTokenRequestResponse> registerFcmToken(@Body FcmTokenRequestResponse request);

        @PUT("api/v2/user")
        Call<Void> updateProfile(@Body UserProfile profile);

        @POST("api/v2/user/edit")
        Call<Void> editUser(@Body UserProfile profile);

        @GET("api/v2/saptco/balance")
        Call<ResponseTagBalance> getTagBalance(@Query("alias") String alias);

        @POST("api/v2/appeals/send")
        Call<Void> sendAppeal(@Query("name") String fio, @Query("phone") String phone,
                              @Query("email") String email, @Query("text") String reason,
                              @Query("additionalInfo") String additional,
                              @Query("merchantEmail") String account,
                              @Query("skipDefault") boolean skipDefault);

    }

    /**
     * Payment, withdrawal, ACL and receipt endpoints. Many methods post different body types to
     * the same api/v2/payments/3ds/check path, so only the request body tells those calls apart.
     * The same holds for qr/pay, acl and withdrawals/register.
     */
    private interface PaymentService {

        @POST("api/v2/accounts/withdrawal")
        Call<ResponseWithdrawYemen> withdrawYemen(@Body RequestWithdrawYemen account);

        @POST("api/v2/kenya/charge")
        Call<ResponseCommissionMpesa> requestMpesaCommission(@Body RequestCommissionMpesa request);

        @POST("api/v2/payments/3ds/check")
        Call<Response3DsCheck> check3ds(@Body RequestCheck3Ds request);

        @POST("api/v3/payments/register")
        Call<Response3DsRegister> register3ds(@Body Request3DsRegister request);

        @POST("api/v2/payments/3ds/check")
        Call<Response3DsCheck> check3dsRequest(@Body Request_Pay3ds request);

        @POST("api/v2/qr/pay")
        Call<Response3DsCheck> payQrMpesa(@Body RequestQrPayMpesa request);

        @POST("api/v2/payments/3ds/check")
        Call<Response3DsCheck> checkMpesa3ds(@Body Request3DsMpesa request);

        @POST("api/v2/qr/pay")
        Call<ListEventRaw> payQrTicket(@Body RequestQrTicket request);

        @POST("api/v2/tickets")
        Call<TicketRaw> createTicket(@Body PurchaseFareRequest request);

        @POST("api/v3/withdrawals/register")
        Call<ResponseWithdrawRegister> registerWithdrawal(@Body RequestWithdrawRegister savedAccount);

        @POST("api/v3/withdrawals/register")
        Call<ResponseWithdrawAtmRegister> registerAtmWithdrawal(@Body RequestWithdrawAtmRegister savedAccount);

        @POST("/api/v3/withdrawals/complete")
        Call<ResponseWithdrawComplete> completeWithdrawal(@Body RequestWithdrawComplete savedAccount);

        @POST("api/v3/payments/complete")
        Call<Response3DsComplete> complete3ds(@Body Request3DsComplete savedAccount);

        @POST("api/v2/acl")
        Call<Void> blockTag(@Body RequestTagBlocking requestTagBlocking);

        @POST("api/v2/acl")
        Call<Void> addTagToWhiteList(@Body RequestAddTagToAclWhite tag);

        @POST("api/v2/acl/reauth")
        Call<Void> reauthAcl(@Body DebtPayRequest request);

        @POST("api/v2/acl/delete")
        Call<Void> deleteTagBlocking(@Body RequestTagBlocking requestTagBlocking);

        @POST("api/v2/qr")
        Call<QrResponse> requestQrCode(@Body QrRequest requestCode);

        @POST("api/v2/payments/3ds/confirm")
        Call<Response3DsHyperPayConfirm> confirmHyperPayPayment(@Query("ordernumber") String ordernumber);

        @POST("api/v2/payments/3ds/check")
        Call<Response3DsHyperPayCheck> checkHyperPayPayment(@Body Request3DsHyperPayCheck request);

        @POST("api/v2/payments/3ds/check")
        Call<MojaTopupResponse> topupMoja(@Body MojaTopupRequest request);

        @HTTP(method = "DELETE", path = "api/v2/acl", hasBody = true)
        Call<Void> unblockTag(@Body RequestTagBlocking requestTagBlocking);

        @GET("api/v2/receipt/download")
        Call<ResponseBody> downloadReceipt(@Query("eventId") long eventId,
                                           @Query("localeString") String localeString);

        @GET("api/v2/receipt")
        Call<ResponseBody> downloadReceiptById(@Query("eventId") long eventId);

        @POST("api/v2/payments/3ds/check")
        Call<Void> topupYemenAccount(@Body RequestTopupYemenAccount tag);

        @POST("api/v2/payments/3ds/check")
        Call<Void> topupYemenTag(@Body RequestTopupYemenTag tag);

    }

    /**
     * Three endpoints on the shared check and confirm paths. confirm3ds10 and confirm3ds20 share a
     * path and a request type and differ only in the type Gson builds from the response.
     */
    private interface ThreeDsService {

        @POST("api/v2/payments/3ds/check")
        Call<ResponseTopupVictoria> topupVictoria(@Body RequestTopupVictoria tag);

        @POST("/api/v2/payments/3ds/confirm")
        Call<Confirm3Ds10Response> confirm3ds10(@Body Confirm3Ds10Request request);

        @POST("/api/v2/payments/3ds/confirm")
        Call<Confirm3Ds20Result> confirm3ds20(@Body Confirm3Ds10Request request);
    }

    /**
     * Train, station, person, ticket and configuration endpoints. As in AccountService, some paths
     * are relative and some begin with a slash.
     */
    private interface TrainService {
        @GET("api/v2/tickets/all?sortDir=DESC&sortBy=createdDate&page_size=20&page=0")
        Call<Paged<TrainTicket>> getTrainTickets();

        @GET("api/v2/serviceTripPoints/stations")
        Call<List<Station>> getStations(@Query("type") int type,
                                        @Query("prefix") String prefix);

        @GET("api/v2/tickets/search")
        Call<List<TrainResult>> searchTrainResults(@Query("skip_places_information") boolean skip_places_information,
                                                   @Query("from") String from,
                                                   @Query("to") String to,
                                                   @Query("departureDate") String departureDate,
                                                   @Query("transfers") boolean transfers,
                                                   @Query("with_reservations") boolean seats,
                                                   @Query("without_reservations") boolean combined);

        @GET("api/v2/tickets/{ticket_id}/en/pdf")
        Call<ResponseBody> downloadTicketPdf(@Path(value = "ticket_id", encoded = true) String ticketId,
                                             @Query("prefix") String prefix);

        @POST("api/v2/tickets/{ticket_id}/return")
        Call<TicketReturnResponse> returnTicket(@Path(value = "ticket_id", encoded = true) String ticketId,
                                                @Body TicketReturnRequest request);

        @POST("api/v2/payments/3ds/check")
        Call<Check3dsResponse> checkEnr3ds(@Body Check3dsRequestENR r);

        @POST("/api/v2/tickets/buy_ticket_ext")
        Call<List<TicketsConfirmResponseMoja>> buyTicketsMoja(@Body PayTicketRequestMojaDebug ticketsConfirmRequestMoja);

        @POST("/api/v2/tickets/lock_ticket")
        Call<List<LockedTicketResultMoja>> lockTicketsMoja(@Body LockTicketRequestMoja lockTicketRequest);

        @POST("/api/v2/tickets/lock_ticket")
        Call<List<LockedTicket>> lockTickets(@Body LockTicketsRequest lockTicketRequest);

        @GET("api/v2/servicePoints/coaches")
        Call<List<CoachRaw>> getCoaches();

        @GET("api/v2/tickets/search")
        Call<List<SearchResultMoja>> searchTrains(@Query("from") String from,
                                                  @Query("to") String to,
                                                  @Query("departureDate") String date,
                                                  @Query("transfers") boolean transfers,
                                                  @Query("fareKind") String fareKind);

        /**
         * The merchant login travels as a request header, not in the body.
         */
        @POST("api/v3/authorizations/do")
        Call<PaymentResultMoja> authorizeMojaPayment(@Body PaymentRequestMoja request,
                                                     @Header("merchant_login") String merchantLogin);

        @POST("api/v2/payments/3ds/confirm")
        Call<TicketsConfirmResponse> confirmTickets(@Body TicketsConfirmRequest request);

        /**
         * Retrofit percent-encodes key here because encoded is not set, unlike the id paths.
         */
        @GET("api/v2/fields/client_configuration/{key}")
        Call<TrainInstanceConfig> getTrainConfig(@Path(value = "key") String key);

        @GET("api/v2/serviceTripPoints/obsStations")
        Call<List<Station>> getPrefixStations(@Query("type") int type,
                                              @Query("prefix") String prefix);

        @GET("api/v2/persons")
        Call<Paged<TrainPerson>> getTrainPersons();

        @POST("api/v2/persons")
        Call<TrainPerson> addPerson(@Body TrainPerson person);

        @POST("api/v2/persons/edit/{id}")
        Call<TrainPerson> editPerson(@Path(value = "id", encoded = true) String id, @Body TrainPerson person);

        @PUT("api/v2/persons/{id}")
        Call<TrainPerson> updatePerson(@Path(value = "id", encoded = true) String id, @Body TrainPerson person);

        @DELETE("api/v2/persons/{id}")
        Call<TrainPerson> deletePersonById(@Path(value = "id", encoded = true) String id);

        @POST("api/v2/persons/delete/{id}")
        Call<TrainPerson> deletePerson(@Path(value = "id", encoded = true) String id);

        @GET("api/v2/extparams")
        Call<List<ExternalParameter>> getExternalParameters();
    }

    /**
     * A single endpoint that activates an external card tag, identified by its id in the query.
     */
    private interface ExternalCardService {

        @POST("api/v2/idtags/activateExternalCard")
        Call<TagRaw> activateExternalCard(@Query("idtagid") long cardTagId);
    }

    /**
     * Endpoints for field selection and the user account. The pairs deleteFieldsBody/deleteFields
     * and deleteUser/deleteUserByCode are the DELETE and POST forms that isUsePutDelete chooses
     * between.
     */
    private interface UserService {

        @GET("api/v2/fields")
        Call<Paged<FieldDto>> getFields();

        @GET("api/v2/user/fields")
        Call<FieldPostDto> getUserFields();

        @POST("api/v2/user/fields")
        Call<Void> addFields(@Body FieldPostDto fields);

        @HTTP(method = "DELETE", path = "api/v2/user/fields", hasBody = true)
        Call<Void> deleteFieldsBody(@Body FieldPostDto fields);

        @POST("api/v2/user/fields/delete")
        Call<Void> deleteFields(@Body FieldPostDto fields);

        @GET("api/v2/user/remove/code")
        Call<Void> removeUserCode();

        @DELETE("api/v2/user")
        Call<Void> deleteUser(@Query("code") String code);

        @POST("api/v2/user/delete")
        Call<Void> deleteUserByCode(@Query("code") String code);

        @POST("api/v2/user/changeContactDetailsCode/send")
        Call<Void> requestContactChangeCode(@Body RequestEditCode code);
    }

    /**
     * Endpoints for the external events list and for the two-step fare purchase, which reuses the
     * shared check and confirm paths.
     */
    private interface EventService {

        @GET("api/v2/ext/events")
        Call<Response_Events> getExtEvents(@Query("page") int page,
                                           @Query("page_size") int pageSize,
                                           @Query("date_from") String dateFrom,
                                           @Query("date_to") String dateTo);

        @POST("api/v2/payments/3ds/confirm")
        Call<Response_PurchaseFareConfirm> confirmPurchaseFare(@Body Request_PurchaseFareConfirm request);

        @POST("api/v2/payments/3ds/check")
        Call<Response_PurchaseFareStart> startPurchaseFare(@Body Request_PurchaseFareStart request);
    }
}
