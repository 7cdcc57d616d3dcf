package com.garratro.billet.commonlib.data.dto;

import com.garratro.billet.commonlib.data.dtotrain.TrainPersonEntityInfo;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * ObjectBox model of the persisted entities
 */
public class BilletObjectBoxModel {

    /**
     * Property numbers here are 1, 2, 3, 8, 9, 10 and 11. They jump from seqno (3) to lat (8),
     * leaving 4 to 7 unused. The highest is 11 even though there are only seven properties.
     */
    private static void addRoutePointEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("RoutePoint");
        // The first pair is this entity's number and long, 21 as listed in buildModel. The second
        // pair repeats the pair of the highest-numbered property, here stopServerId (11,
        // 8918657636582849948L). Every block except RouteDto keeps that match.
        entityBuilder
                .e(21, 429220383466174181L)
                .f(11, 8918657636582849948L);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 602676412626251610L)
                .c(129);
        entityBuilder.g("routeId", 6).d(2, 8972560303979101582L);
        entityBuilder.g("seqno", 5).d(3, 3713638201171970459L);
        entityBuilder.g("lat", 8).d(8, 5491120449842822684L);
        entityBuilder.g("lng", 8).d(9, 6336620343889376779L);
        entityBuilder.g("distanceToNext", 7).d(10, 3122841933694167153L);
        entityBuilder.g("stopServerId", 6)
                .d(11, 8918657636582849948L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addServerCityEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("ServerCity");
        entityBuilder
                .e(65, 4068898552512309628L)
                .f(2, 1746502786160645452L);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 4283554522425426283L)
                .c(129);
        entityBuilder.g("nameEn", 9)
                .d(2, 1746502786160645452L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addServiceStopRawEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("ServiceStopRaw");
        entityBuilder
                .e(55, 8317101136697093097L)
                .f(10, 7488068049404499317L);
        // Ten blocks make no d(1) call at this point: RoutePoint, ServerCity, TrainSavedSearch,
        // TrainStation, AccountLimit, CityConfig, ParcelBytes, RecentPlace, RouteDto and
        // RouteDtoFav.
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 7792223810477655342L)
                .c(1);
        entityBuilder.g("shortName", 9)
                .d(2, 5722043561304317803L);
        entityBuilder.g("name", 9)
                .d(3, 4494214882842642355L);
        entityBuilder.g("latlon", 9)
                .d(4, 6575727417266446202L)
                .c(2);
        entityBuilder.g("address", 9)
                .d(5, 1928398488465189832L);
        entityBuilder.g("placeId", 9)
                .d(6, 2449183747966855520L);
        entityBuilder.g("description", 9)
                .d(7, 7722966524372940689L);
        entityBuilder.g("type", 5)
                .d(8, 3905766144174877875L);
        entityBuilder.g("seqno", 6)
                .d(9, 3876613834649572628L);
        entityBuilder.g("active", 1)
                .d(10, 7488068049404499317L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * internalId is listed first but carries number 4, while routeId carries 1. Each name keeps
     * its own number and long, so moving lines must keep each pair with its name.
     */
    private static void addStopEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("Stop");
        entityBuilder
                .e(23, 2366044214415130653L)
                .f(10, 869836104224968533L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("internalId", 6)
                .d(4, 3855929474972472366L)
                .c(1);
        entityBuilder.g("routeId", 6).d(1, 6404103778156961189L);
        entityBuilder.g("lat", 8).d(2, 2205888004814594528L);
        entityBuilder.g("lng", 8).d(3, 7647675334678720742L);
        entityBuilder.g("serverId", 6).d(5, 4875180054501006951L);
        entityBuilder.g("description", 9)
                .d(6, 3986165459494633774L);
        entityBuilder.g("routePointId", 6)
                .d(7, 8631565738501598191L);
        entityBuilder.g("seqno", 5).d(8, 2840157860107818649L);
        entityBuilder.g("distanceToNext", 7)
                .d(9, 1807252878901336560L);
        entityBuilder.g("localizationMap", 13).d(10, 869836104224968533L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * The eighteen properties are numbered 1 to 18 with no gaps. The second pair therefore matches
     * priceCurrency, the last one listed.
     */
    private static void addSubscriptionStubEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("SubscriptionStub");
        entityBuilder
                .e(57, 7140415566354542166L)
                .f(18, 1537979812836109190L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 8197172302638995520L)
                .c(1);
        entityBuilder.g("ticketId", 6)
                .d(2, 8409077000962733827L);
        entityBuilder.g("fareId", 6).d(3, 1044297290618621822L);
        entityBuilder.g("tagId", 6).d(4, 6864864208164233230L);
        entityBuilder.g("name", 9).d(5, 4244762368595656663L);
        entityBuilder.g("tagName", 9)
                .d(6, 4605016203155674840L);
        entityBuilder.g("tagType", 9).d(7, 75493314964855502L);
        entityBuilder.g("startDate", 9)
                .d(8, 3927492329619917258L);
        entityBuilder.g("startDateLong", 6)
                .d(9, 5248319073056051095L);
        entityBuilder.g("expiryDate", 9)
                .d(10, 1664784520782955026L);
        entityBuilder.g("expiryDateLong", 6)
                .d(11, 8614768420107449105L);
        entityBuilder.g("createdDate", 9)
                .d(12, 1890413416948627228L);
        entityBuilder.g("percentDisplay", 9)
                .d(13, 2117706015324543127L);
        entityBuilder.g("percentValue", 5).d(14, 9156378790999263122L)
                .c(2);
        entityBuilder.g("fareUnits", 5).d(15, 7776333491815956139L);
        entityBuilder.g("units", 5).d(16, 8218950881111696387L);
        entityBuilder.g("priceCents", 6).d(17, 6683838137662095052L);
        entityBuilder.g("priceCurrency", 9)
                .d(18, 1537979812836109190L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * internalId is listed first and holds number 1. The property named id is a separate one,
     * numbered 2, with a different type code from internalId.
     */
    private static void addSupportFieldEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("SupportField");
        entityBuilder
                .e(61, 8166170654599087187L)
                .f(5, 1491014494962418542L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("internalId", 6)
                .d(1, 5375018527888223933L)
                .c(1);
        entityBuilder.g("id", 9).d(2, 6059976094450961349L);
        entityBuilder.g("name", 9).d(3, 3953106906078031199L);
        entityBuilder.g("params", 13).d(4, 8658272969259612719L);
        entityBuilder.g("localizationMap", 13)
                .d(5, 1491014494962418542L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addTicketsBusFavoriteEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TicketsBusFavorite");
        entityBuilder
                .e(38, 3728008090641829950L)
                .f(6, 962579622878764539L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 3469711249815648965L)
                .c(1);
        entityBuilder.g("departureName", 9)
                .d(2, 2468742718428830698L);
        entityBuilder.g("destinationName", 9)
                .d(3, 7916918101711392714L);
        entityBuilder.g("coachClass", 9)
                .d(4, 3498477078588508055L);
        entityBuilder.g("useCount", 5).d(6, 962579622878764539L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addTicketsBusPersonEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TicketsBusPerson");
        entityBuilder
                .e(39, 5440753999160524975L)
                .f(12, 1431122687324057148L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 4577669629883754006L)
                .c(1);
        entityBuilder.g("nameFirst", 9)
                .d(2, 5800088091768047237L);
        entityBuilder.g("nameMiddle", 9)
                .d(3, 2734450805995415291L);
        entityBuilder.g("nameLast", 9)
                .d(4, 2345631873431238846L);
        entityBuilder.g("gender", 9)
                .d(5, 5520211287680277478L);
        entityBuilder.g("idType", 9).d(6, 1606328746211001758L);
        entityBuilder.g("idNumber", 9)
                .d(7, 3203454687072522190L);
        entityBuilder.g("phoneMobile", 9)
                .d(8, 7626506283479271622L);
        entityBuilder.g("email", 9).d(9, 5396681476264376423L);
        entityBuilder.g("address", 9).d(10, 3343634831284847906L);
        entityBuilder.g("birthday", 9)
                .d(11, 3092096555756952498L);
        entityBuilder.g("ownerPerson", 1)
                .d(12, 1431122687324057148L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * TicketsBusTicket, TicketsBusTrip, TicketsItemTicket and TicketsItemTravel share names such
     * as departureName. Each block still gives them its own longs, e.g. 561381893077334170L here
     * and 561208477161316070L in TicketsItemTicket.
     */
    private static void addTicketsBusTicketEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TicketsBusTicket");
        entityBuilder
                .e(40, 8198405769982873687L)
                .f(18, 1100597403434726564L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 3892376853558463768L)
                .c(1);
        entityBuilder.g("departureName", 9)
                .d(2, 561381893077334170L);
        entityBuilder.g("destinationName", 9)
                .d(3, 824917107168263947L);
        entityBuilder.g("amount", 8).d(4, 6673543298552713512L);
        entityBuilder.g("currency", 9).d(5, 5053774492424790377L);
        entityBuilder.g("departureDate", 10)
                .d(6, 2247399050725870292L);
        entityBuilder.g("destinationDate", 10)
                .d(7, 4724356611334752425L);
        entityBuilder.g("coachClass", 9)
                .d(8, 3104783715756931454L);
        entityBuilder.g("seatClass", 9)
                .d(9, 3190712499168716126L);
        entityBuilder.g("purchaseDate", 10)
                .d(10, 40089962528487760L);
        entityBuilder.g("returned", 1).d(11, 1075193591307944L);
        entityBuilder.g("personNameFull", 9)
                .d(12, 4379527348034786813L);
        entityBuilder.g("personIdAndNumber", 9)
                .d(13, 6627843319032988318L);
        entityBuilder.g("ticketNumber", 9)
                .d(14, 6313343879016437617L);
        entityBuilder.g("busNumber", 9)
                .d(15, 39943794448994348L);
        entityBuilder.g("seatNumber", 9)
                .d(16, 8532424244413126042L);
        entityBuilder.g("departureDelay", 5)
                .d(17, 6891865283216840104L);
        entityBuilder.g("arrivalDelay", 5)
                .d(18, 1100597403434726564L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addTicketsBusTripEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TicketsBusTrip");
        entityBuilder
                .e(41, 5017353223006433857L)
                .f(11, 4468750588052256564L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 531041534405668361L)
                .c(1);
        entityBuilder.g("departureName", 9)
                .d(2, 645345620448467674L);
        entityBuilder.g("destinationName", 9)
                .d(3, 4082709067076359051L);
        entityBuilder.g("amount", 8).d(4, 4685594016149586392L);
        entityBuilder.g("currency", 9).d(5, 3377222574675441980L);
        entityBuilder.g("departureDate", 10)
                .d(6, 6233000702358042762L);
        entityBuilder.g("destinationDate", 10)
                .d(7, 2928414147350735777L);
        entityBuilder.g("coachClass", 9)
                .d(8, 3388509657597189222L);
        entityBuilder.g("seatClass", 9)
                .d(9, 7313306335680989779L);
        entityBuilder.g("departureDateOnly", 10)
                .d(10, 4985514800707439148L);
        entityBuilder.g("busNumber", 9)
                .d(11, 4468750588052256564L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addTicketsItemFavoriteEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TicketsItemFavorite");
        entityBuilder
                .e(31, 3853747247200450586L)
                .f(8, 3542314811711320082L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 5744743163995405454L)
                .c(1);
        entityBuilder.g("departureName", 9)
                .d(2, 6898102112631196032L);
        entityBuilder.g("destinationName", 9)
                .d(3, 8607645755334110818L);
        entityBuilder.g("coachClass", 9)
                .d(4, 8243704545045066304L);
        entityBuilder.g("trainType", 9)
                .d(5, 3129322337644525477L);
        entityBuilder.g("profile", 9).d(6, 1133523436692075134L);
        entityBuilder.g("seatClass", 9)
                .d(7, 7367901824920695194L);
        entityBuilder.g("useCount", 5).d(8, 3542314811711320082L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addTicketsItemTicketEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TicketsItemTicket");
        entityBuilder
                .e(32, 2516521703662170327L)
                .f(21, 7348170418067865261L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 5031045099955400236L)
                .c(1);
        entityBuilder.g("departureName", 9)
                .d(2, 561208477161316070L);
        entityBuilder.g("destinationName", 9)
                .d(3, 6766238176855741335L);
        entityBuilder.g("amount", 8).d(4, 7553092284688013697L);
        entityBuilder.g("currency", 9).d(5, 672534911951866527L);
        entityBuilder.g("departureDate", 10)
                .d(6, 6908258282394453385L);
        entityBuilder.g("destinationDate", 10)
                .d(7, 6815111461628924398L);
        entityBuilder.g("coachClass", 9)
                .d(8, 1605536769118109417L);
        entityBuilder.g("trainType", 9)
                .d(9, 314226740533671176L);
        entityBuilder.g("profile", 9).d(10, 1570568336405554045L);
        entityBuilder.g("seatClass", 9)
                .d(11, 51090690734410654L);
        entityBuilder.g("purchaseDate", 10)
                .d(12, 2895839565802043404L);
        entityBuilder.g("returned", 1).d(13, 7469861927621541890L);
        entityBuilder.g("personNameFull", 9)
                .d(14, 3444068070943685630L);
        entityBuilder.g("personIdAndNumber", 9)
                .d(15, 1969180585503974835L);
        entityBuilder.g("trainNumber", 9)
                .d(16, 7022825154711387549L);
        entityBuilder.g("ticketNumber", 9)
                .d(17, 791134393330133529L);
        entityBuilder.g("coachNumber", 9)
                .d(18, 5331004097426853196L);
        entityBuilder.g("seatNumber", 9)
                .d(19, 6507537411098987440L);
        entityBuilder.g("departureDelay", 5)
                .d(20, 2813465824880662716L);
        entityBuilder.g("arrivalDelay", 5)
                .d(21, 7348170418067865261L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addTicketsItemTravelEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TicketsItemTravel");
        entityBuilder
                .e(30, 1747181409858024179L)
                .f(13, 8091339248617080080L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 3133763226561025568L)
                .c(1);
        entityBuilder.g("departureName", 9)
                .d(2, 1748942538531620185L);
        entityBuilder.g("destinationName", 9)
                .d(3, 6913131322601700175L);
        entityBuilder.g("amount", 8).d(4, 3565624921492506919L);
        entityBuilder.g("currency", 9).d(5, 2254951652084967727L);
        entityBuilder.g("departureDate", 10)
                .d(6, 3381475282428315189L);
        entityBuilder.g("destinationDate", 10)
                .d(7, 2798157557511281288L);
        entityBuilder.g("coachClass", 9)
                .d(8, 7495520177837300150L);
        entityBuilder.g("trainType", 9)
                .d(9, 3977909082560609198L);
        entityBuilder.g("profile", 9).d(10, 8865141029235748084L);
        entityBuilder.g("seatClass", 9)
                .d(11, 6130841836671118741L);
        entityBuilder.g("depatureDateOnly", 10)
                .d(12, 650316027390217905L);
        entityBuilder.g("trainNumber", 9)
                .d(13, 8091339248617080080L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addTrainPersonEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TrainPerson");
        entityBuilder
                .e(47, 4363610001509512855L)
                .f(22, 1210648386586768355L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("internalId", 6)
                .d(20, 1387885887375655762L)
                .c(1);
        entityBuilder.g("id", 9).d(1, 6135610340370331802L);
        entityBuilder.g("firstName", 9)
                .d(13, 4575220210891699844L);
        entityBuilder.g("patronymicName", 9)
                .d(14, 2092036182057988357L);
        entityBuilder.g("lastName", 9)
                .d(15, 2746772940982081296L);
        entityBuilder.g("gender", 5).d(5, 7560861989246503970L);
        entityBuilder.g("address", 9)
                .d(18, 8097389801680128997L);
        entityBuilder.g("email", 9).d(19, 5428446563901897461L);
        entityBuilder.g("phone", 9).d(21, 7120466742068653266L);
        entityBuilder.g("personDatas", 9)
                .d(16, 8284802944821098904L)
                .c(2);
        entityBuilder.g("params", 13)
                .d(22, 1210648386586768355L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addTrainSavedSearchEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TrainSavedSearch");
        entityBuilder
                .e(50, 6755718013429729773L)
                .f(9, 6784474669427079676L);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 5070633854850816330L)
                .c(1);
        entityBuilder.g("departureId", 9)
                .d(2, 4214895941257897390L);
        entityBuilder.g("destinationId", 9)
                .d(3, 4351791798435363526L);
        entityBuilder.g("departureDate", 10)
                .d(4, 7821560552162179437L);
        entityBuilder.g("searchBothWays", 1)
                .d(5, 5648436524468598727L);
        entityBuilder.g("backDate", 10).d(6, 1885922682773361724L);
        entityBuilder.g("diffDeparture", 5)
                .d(7, 519911047902003957L);
        entityBuilder.g("diffBack", 5).d(8, 7103804967877360391L);
        entityBuilder.g("lastUsed", 6).d(9, 6784474669427079676L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addTrainStationEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TrainStation");
        entityBuilder
                .e(64, 5600025959255424837L)
                .f(3, 1983481683493670215L);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 3102017585091012027L)
                .c(129);
        entityBuilder.g("timeZone", 9)
                .d(2, 6214722719590487315L);
        entityBuilder.g("name", 9).d(3, 1983481683493670215L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addUserProfileEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("UserProfile");
        entityBuilder
                .e(49, 6968647804588335738L)
                .f(10, 653959441975465648L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("localId", 6)
                .d(6, 7216332444461554466L)
                .c(1);
        entityBuilder.g("email", 9).d(2, 592870457652412441L);
        entityBuilder.g("phone", 9).d(10, 653959441975465648L);
        entityBuilder.g("firstName", 9)
                .d(3, 8623898495401305890L);
        entityBuilder.g("patronymicName", 9)
                .d(8, 373026637330279772L);
        entityBuilder.g("gender", 5).d(4, 332135566897684570L);
        entityBuilder.g("lastName", 9)
                .d(5, 7505526053725008025L);
        entityBuilder.g("params", 13)
                .d(7, 3209428201226919034L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    public static BoxStoreBuilder buildModel() {
        BoxStoreBuilder model = new BoxStoreBuilder(buildModelBytes());

        model.f(AccountEntityInfo.instance); // 2
        model.f(AccountLimitEntityInfo.instance); // 43
        model.f(AuditEventEntityInfo.instance); // 19
        model.f(BankCardEntityInfo.instance); // 18
        model.f(BeaconDtoEntityInfo.instance); // 34
        model.f(BinaryPropertyEntityInfo.instance); // 35
        model.f(ChatMessageEntityInfo.instance); // 37
        model.f(CityConfigEntityInfo.instance); // 58
        model.f(CoachPlaceRawEntityInfo.instance); // 56
        model.f(DashEntityInfo.instance); // 29
        model.f(DummyBusEntityInfo.instance); // 24
        model.f(DummyClippieEntityInfo.instance); // 25
        model.f(DummyMerchantEntityInfo.instance); // 26
        model.f(DummyRouteEntityInfo.instance); // 27
        model.f(DummyTransactionEntityInfo.instance); // 45
        model.f(EventEntryEntityInfo.instance); // 1
        model.f(ExternalParameterEntityInfo.instance); // 60
        model.f(LinkFareTagEntityInfo.instance); // 13
        model.f(MenuTileEntityInfo.instance); // 51
        model.f(NewsItemRawEntityInfo.instance); // 62
        model.f(NfcTagEntityInfo.instance); // 4
        model.f(ParcelBytesEntityInfo.instance); // 53
        model.f(PurchasedSubscriptionEntityInfo.instance); // 14
        model.f(RecentPlaceEntityInfo.instance); // 63
        model.f(RouteDtoEntityInfo.instance); // 20
        model.f(RouteDtoFavEntityInfo.instance); // 42
        model.f(RoutePointEntityInfo.instance); // 21
        model.f(ServerCityEntityInfo.instance); // 65
        model.f(ServiceStopRawEntityInfo.instance); // 55
        model.f(StopEntityInfo.instance); // 23
        model.f(SubscriptionStubEntityInfo.instance); // 57
        model.f(SupportFieldEntityInfo.instance); // 61
        model.f(TicketsBusFavoriteEntityInfo.instance); // 38
        model.f(TicketsBusPersonEntityInfo.instance); // 39
        model.f(TicketsBusTicketEntityInfo.instance); // 40
        model.f(TicketsBusTripEntityInfo.instance); // 41
        model.f(TicketsItemFavoriteEntityInfo.instance); // 31
        model.f(TicketsItemTicketEntityInfo.instance); // 32
        model.f(TicketsItemTravelEntityInfo.instance); // 30
        // TrainPersonEntityInfo is the only EntityInfo imported, from the dtotrain package. The
        // others are named without an import, so they come from this package.
        model.f(TrainPersonEntityInfo.instance); // 47
        model.f(TrainSavedSearchEntityInfo.instance); // 50
        model.f(TrainStationEntityInfo.instance); // 64
        model.f(UserProfileEntityInfo.instance); // 49
        return model;
    }

    /**
     * Writes every entity of the model into one byte array. The three calls before the entity list
     * repeat the highest pairs used further down. A new entity, i(...) chain or j(...) call with a
     * larger number therefore goes together with a change to the matching line here.
     */
    private static byte[] buildModelBytes() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.d(65, 4068898552512309628L);
        modelBuilder.e(11, 7829265980572343993L);
        // This pair is the same as the one passed for "buses" in addDummyRouteEntity, (4,
        // 5836578205567884131L). That is the only j(...) call in the model.
        modelBuilder.f(4, 5836578205567884131L);
        addAccountEntity(modelBuilder);
        addAccountLimitEntity(modelBuilder);
        addAuditEventEntity(modelBuilder);
        addBankCardEntity(modelBuilder);
        addBeaconDtoEntity(modelBuilder);
        addBinaryPropertyEntity(modelBuilder);
        addChatMessageEntity(modelBuilder);
        addCityConfigEntity(modelBuilder);
        addCoachPlaceRawEntity(modelBuilder);
        addDashEntity(modelBuilder);
        addDummyBusEntity(modelBuilder);
        addDummyClippieEntity(modelBuilder);
        addDummyMerchantEntity(modelBuilder);
        addDummyRouteEntity(modelBuilder);
        addDummyTransactionEntity(modelBuilder);
        addEventEntryEntity(modelBuilder);
        addExternalParameterEntity(modelBuilder);
        addLinkFareTagEntity(modelBuilder);
        addMenuTileEntity(modelBuilder);
        addNewsItemRawEntity(modelBuilder);
        addNfcTagEntity(modelBuilder);
        addParcelBytesEntity(modelBuilder);
        addPurchasedSubscriptionEntity(modelBuilder);
        addRecentPlaceEntity(modelBuilder);
        addRouteDtoEntity(modelBuilder);
        addRouteDtoFavEntity(modelBuilder);
        addRoutePointEntity(modelBuilder);
        addServerCityEntity(modelBuilder);
        addServiceStopRawEntity(modelBuilder);
        addStopEntity(modelBuilder);
        addSubscriptionStubEntity(modelBuilder);
        addSupportFieldEntity(modelBuilder);
        addTicketsBusFavoriteEntity(modelBuilder);
        addTicketsBusPersonEntity(modelBuilder);
        addTicketsBusTicketEntity(modelBuilder);
        addTicketsBusTripEntity(modelBuilder);
        addTicketsItemFavoriteEntity(modelBuilder);
        addTicketsItemTicketEntity(modelBuilder);
        addTicketsItemTravelEntity(modelBuilder);
        addTrainPersonEntity(modelBuilder);
        addTrainSavedSearchEntity(modelBuilder);
        addTrainStationEntity(modelBuilder);
        addUserProfileEntity(modelBuilder);

        return modelBuilder.build();
    }

    private static void addAccountEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("Account");
        entityBuilder
                .e(2, 1228477187235345810L)
                .f(7, 728722294550747602L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 4164431276124100645L)
                .c(129);
        entityBuilder.g("name", 9).d(2, 49075951990014750L);
        entityBuilder.g("valid", 1).d(3, 4909658491415560623L);
        entityBuilder.g("current", 1).d(4, 6962652847114638417L);
        entityBuilder.g("balance", 8)
                .d(5, 4069351431483144539L);
        entityBuilder.g("currency", 9)
                .d(6, 5534217273471233626L);
        entityBuilder.g("autoTopup", 1)
                .d(7, 728722294550747602L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addAccountLimitEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("AccountLimit");
        entityBuilder
                .e(43, 827221878488277048L)
                .f(4, 4321867321056250899L);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 3259569526868063977L)
                .c(1);
        entityBuilder.g("accountId", 6)
                .d(2, 8694813371239959218L);
        entityBuilder.g("limit", 8)
                .d(3, 5509061136416055522L);
        entityBuilder.g("notified", 1)
                .d(4, 4321867321056250899L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * Number 3 is absent, and source (6), description (5) and text (4) are listed in descending
     * order.
     */
    private static void addAuditEventEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("AuditEvent");
        entityBuilder
                .e(19, 5650508577626980749L)
                .f(7, 1914223866067254043L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 9222348676363489210L)
                .c(1);
        entityBuilder.g("date", 10)
                .d(2, 4464610353844626513L);
        entityBuilder.g("source", 9)
                .d(6, 3425450385289583572L);
        entityBuilder.g("description", 9)
                .d(5, 6371011130849633477L);
        entityBuilder.g("text", 9).d(4, 4198387560427387040L);
        entityBuilder.g("pid", 6).d(7, 1914223866067254043L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * accountId is listed second yet carries 6, and type holds the highest number, 7.
     */
    private static void addBankCardEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("BankCard");
        entityBuilder
                .e(18, 886660436802314856L)
                .f(7, 6784482397014198212L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 1727103996818228084L)
                .c(129);
        entityBuilder.g("accountId", 6)
                .d(6, 6372675511894869652L);
        entityBuilder.g("expiry", 9).d(2, 4747355486694685137L);
        entityBuilder.g("panClear", 9)
                .d(3, 6114896967955072607L);
        entityBuilder.g("panStarred", 9)
                .d(4, 2949259156092600958L);
        entityBuilder.g("name", 9).d(5, 2615223240736059171L);
        entityBuilder.g("type", 9).d(7, 6784482397014198212L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addBeaconDtoEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("BeaconDto");
        entityBuilder
                .e(34, 3715485344141057850L)
                .f(4, 6231826941043939962L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 4877727289485355274L)
                .c(1);
        entityBuilder.g("uniqueId", 9)
                .d(2, 2620864831127183107L);
        entityBuilder.g("lastVisible", 6)
                .d(3, 3615055770904983604L);
        entityBuilder.g("lastPayed", 6)
                .d(4, 6231826941043939962L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addBinaryPropertyEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("BinaryProperty");
        entityBuilder
                .e(35, 4710525399443045972L)
                .f(4, 184504232880644280L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 5069660502656092094L)
                .c(1);
        entityBuilder.g("entityId", 6)
                .d(2, 6635523894398450379L);
        entityBuilder.g("entitySubclass", 5)
                .d(3, 5637162915295801169L);
        entityBuilder.g("bytes", 23)
                .d(4, 184504232880644280L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addChatMessageEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("ChatMessage");
        entityBuilder
                .e(37, 7592281806591585632L)
                .f(8, 855951584326973840L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 4531826964280105136L)
                .c(1);
        entityBuilder.g("date", 10)
                .d(2, 5352531184860773608L);
        entityBuilder.g("text", 9)
                .d(3, 961926641110182246L);
        entityBuilder.g("size", 5)
                .d(4, 31331599113688155L);
        entityBuilder.g("sound", 23).d(5, 8209250190054640200L);
        entityBuilder.g("inbound", 1)
                .d(6, 5563695127509112264L);
        entityBuilder.g("sender", 9).d(7, 5969284670791750281L);
        entityBuilder.g("recipient", 9)
                .d(8, 855951584326973840L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addCityConfigEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("CityConfig");
        entityBuilder
                .e(58, 5252381547400504271L)
                .f(5, 8112078451136780921L);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 3510524421693781755L)
                .c(1);
        entityBuilder.g("countryCode", 9)
                .d(2, 8772169588301469022L);
        entityBuilder.g("cityNameEn", 9)
                .d(3, 4970785619892109038L);
        entityBuilder.g("cityNameSelect", 9)
                .d(4, 8726861009078763331L);
        entityBuilder.g("configJson", 9)
                .d(5, 8112078451136780921L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addCoachPlaceRawEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("CoachPlaceRaw");
        entityBuilder
                .e(56, 3940874189045085485L)
                .f(8, 1987586681670487982L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("dbId", 6)
                .d(1, 3864777778573857425L)
                .c(1);
        entityBuilder.g("id", 9).d(2, 4534565216082595195L);
        entityBuilder.g("coachId", 9)
                .d(8, 1987586681670487982L);
        entityBuilder.g("number", 9)
                .d(3, 8199487017600718860L);
        entityBuilder.g("topLeft", 9)
                .d(4, 839317141993004682L)
                .c(2);
        entityBuilder.g("params", 9)
                .d(5, 2671962410537869610L)
                .c(2);
        entityBuilder.g("locked", 1).d(6, 3350267663492132827L);
        entityBuilder.g("sold", 1).d(7, 1792941678991894864L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * Number 8 is absent. aggregation (7) and lastPeriod (9) are listed before axisX (5) and axisY
     * (6).
     */
    private static void addDashEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("Dash");
        entityBuilder
                .e(29, 5821938823915206025L)
                .f(10, 520556880086154177L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 4470225721359919703L)
                .c(1);
        entityBuilder.g("description", 9)
                .d(2, 8838793267543628166L);
        entityBuilder.g("diagramType", 9)
                .d(3, 5456841701798168235L);
        entityBuilder.g("grouping", 9)
                .d(4, 1668375824130657655L);
        entityBuilder.g("aggregation", 9)
                .d(7, 8755893301113956690L);
        entityBuilder.g("lastPeriod", 9)
                .d(9, 1958107924889139984L);
        entityBuilder.g("axisX", 9).d(5, 1380509869357380518L);
        entityBuilder.g("axisY", 9).d(6, 9196550880290538202L);
        entityBuilder.g("order", 5).d(10, 520556880086154177L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addDummyBusEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("DummyBus");
        entityBuilder
                .e(24, 47317792853223919L)
                .f(4, 8743214632025559063L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 8234448239117247055L)
                .c(1);
        entityBuilder.g("number", 9)
                .d(2, 5819127535219380909L);
        entityBuilder.i("merchantId", "DummyMerchant", "merchant", 11)
                .d(3, 6938199100280096975L)
                .c(1544)
                .e(1, 7421649096896025646L);
        entityBuilder.i("routeId", "DummyRoute", "route", 11)
                .d(4, 8743214632025559063L)
                .c(1544)
                .e(4, 7688579273152249725L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addDummyClippieEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("DummyClippie");
        entityBuilder
                .e(25, 8023031867492958040L)
                .f(3, 5604586153331699410L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 2798280579812214361L)
                .c(1);
        entityBuilder.g("name", 9).d(2, 4133933768646082063L);
        entityBuilder.i("busId", "DummyBus", "bus", 11)
                .d(3, 5604586153331699410L)
                .c(1544)
                .e(2, 7171086542599053184L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addDummyMerchantEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("DummyMerchant");
        entityBuilder
                .e(26, 6206978699573852691L)
                .f(2, 7959428117510341257L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 2499222681156323264L)
                .c(1);
        entityBuilder.g("name", 9).d(2, 7959428117510341257L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addDummyRouteEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("DummyRoute");
        entityBuilder
                .e(27, 4805421298579686342L)
                .f(2, 7169783890597638442L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 3204055943501354624L)
                .c(1);
        entityBuilder.g("name", 9).d(2, 7169783890597638442L);
        /* --- Property End --- */
        entityBuilder.j("buses", 4, 5836578205567884131L, 24, 47317792853223919L);
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addDummyTransactionEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("DummyTransaction");
        entityBuilder
                .e(45, 288539570571073300L)
                .f(9, 2019183087168228211L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 3737398192611779329L)
                .c(1);
        entityBuilder.g("date", 10)
                .d(2, 6443758648960744016L);
        entityBuilder.g("cash", 1).d(3, 7292794772779790199L);
        entityBuilder.g("amount", 8)
                .d(4, 3830456659049017287L);
        entityBuilder.g("currency", 9)
                .d(5, 8197131568134621283L);
        entityBuilder.i("clippieId", "DummyClippie", "clippie", 11)
                .d(6, 2141334654910825174L)
                .c(1544)
                .e(8, 6328713332426809052L);
        entityBuilder.i("busId", "DummyBus", "bus", 11)
                .d(7, 6695997295515547714L)
                .c(1544)
                .e(9, 1610439176441647016L);
        entityBuilder.i("merchantId", "DummyMerchant", "merchant", 11)
                .d(8, 5394714615061748868L)
                .c(1544)
                .e(10, 5962892803996618780L);
        entityBuilder.i("routeId", "DummyRoute", "route", 11)
                .d(9, 2019183087168228211L)
                .c(1544)
                .e(11, 7829265980572343993L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * Holds 41 properties numbered up to 50, with 7, 17, 20 to 23, 33, 42 and 44 absent. Listing
     * order is not numeric: amountCurrency (19) follows amount (6), and parametersQr (43) comes
     * before transportType (34). The second pair follows firstName (50), the highest.
     */
    private static void addEventEntryEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("EventEntry");
        entityBuilder
                .e(1, 9016609534498855615L)
                .f(50, 7081689335518087993L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 7966020420649564107L)
                .c(129);
        entityBuilder.g("accountId", 6)
                .d(2, 2029821000531311877L);
        entityBuilder.g("eventDate", 10)
                .d(3, 3638407276827196650L);
        entityBuilder.g("paymentDate", 10)
                .d(4, 8876980490310289527L);
        entityBuilder.g("terminalDate", 10)
                .d(5, 5582001630755045807L);
        entityBuilder.g("amount", 8).d(6, 335332153089203751L);
        entityBuilder.g("amountCurrency", 9)
                .d(19, 5593694809136465172L);
        entityBuilder.g("action", 9).d(8, 4736632595488705244L);
        entityBuilder.g("status", 9).d(9, 2717726427903881250L);
        entityBuilder.g("serviceId", 6)
                .d(10, 2170775567668160299L);
        entityBuilder.g("serviceName", 9)
                .d(11, 4031606137685389287L);
        entityBuilder.g("fareName", 9)
                .d(12, 1603797517746716884L);
        entityBuilder.g("transportTypeId", 6)
                .d(13, 8177752336498490190L);
        entityBuilder.g("transportName", 9)
                .d(14, 8528805366819856244L);
        entityBuilder.g("idTagName", 9)
                .d(15, 993037335383454941L);
        entityBuilder.g("idTagId", 6)
                .d(16, 8479575531097203519L);
        entityBuilder.g("ticketNumber", 9)
                .d(18, 3909005159250917157L);
        entityBuilder.g("sortDate", 10)
                .d(24, 6817168485155081489L);
        entityBuilder.g("params", 9)
                .d(25, 8325628800141525470L);
        entityBuilder.g("actionType", 5)
                .d(26, 4475697368140393963L);
        entityBuilder.g("panHash", 9).d(27, 3756403403880293351L);
        entityBuilder.g("position", 9)
                .d(28, 7329067134324706318L)
                .c(2);
        entityBuilder.g("position2", 9)
                .d(31, 6704376329580883548L)
                .c(2);
        entityBuilder.g("orderNumber", 9)
                .d(29, 8564513649919666376L);
        entityBuilder.g("deviceNumber", 9)
                .d(30, 5932104218636967429L);
        entityBuilder.g("parentId", 6)
                .d(32, 8523274176985983678L);
        entityBuilder.g("parametersQr", 9)
                .d(43, 9218188448447502236L);
        entityBuilder.g("transportType", 9)
                .d(34, 7892232954291269643L);
        entityBuilder.g("fareShortName", 9)
                .d(35, 5726365835322635164L);
        entityBuilder.g("depId", 9).d(36, 2862511888311659141L);
        entityBuilder.g("regId", 9).d(37, 749375642926507615L);
        entityBuilder.g("merchantName", 9)
                .d(38, 6778479216399821198L);
        entityBuilder.g("merchantLogin", 9)
                .d(39, 293954276155359433L);
        entityBuilder.g("stpId1", 6).d(40, 7661115201348648836L);
        entityBuilder.g("stpId2", 6).d(41, 7420238788956427298L);
        entityBuilder.g("idtagType", 9)
                .d(45, 7089840945807003707L);
        entityBuilder.g("parameters", 13)
                .d(46, 4978063729939374455L);
        entityBuilder.g("sourceAmount", 6)
                .d(47, 4086296766887194340L)
                .c(2);
        entityBuilder.g("deviceAmount", 6)
                .d(48, 8823962451122701094L)
                .c(2);
        entityBuilder.g("lastName", 9)
                .d(49, 6424976420722023182L);
        entityBuilder.g("firstName", 9)
                .d(50, 7081689335518087993L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * localId is listed first with number 1. serverId, listed second, holds the highest number, 7,
     * and number 2 is not used.
     */
    private static void addExternalParameterEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("ExternalParameter");
        entityBuilder
                .e(60, 3109685085208189832L)
                .f(7, 5255851206501297602L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("localId", 6)
                .d(1, 9006725896068287369L)
                .c(1);
        entityBuilder.g("serverId", 9)
                .d(7, 5255851206501297602L);
        entityBuilder.g("key", 9).d(3, 5445399894489371682L);
        entityBuilder.g("value", 9)
                .d(4, 3343972183832901363L);
        entityBuilder.g("type", 9).d(5, 900190454035108267L);
        entityBuilder.g("localizationMap", 13)
                .d(6, 2232401092256298660L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addLinkFareTagEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("LinkFareTag");
        entityBuilder
                .e(13, 1513177744458976449L)
                .f(3, 4143677751531203768L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 5175242720055117170L)
                .c(1);
        entityBuilder.g("fareId", 6)
                .d(2, 1591752242714159567L);
        entityBuilder.g("tagId", 6).d(3, 4143677751531203768L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addMenuTileEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("MenuTile");
        entityBuilder
                .e(51, 4262466814135955445L)
                .f(20, 567393798788701193L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 5119353774204684405L)
                .c(1);
        entityBuilder.g("position", 5).d(9, 7976430698029341807L);
        entityBuilder.g("isHeader", 1)
                .d(10, 8902218382803948138L);
        entityBuilder.g("tintColor", 5)
                .d(15, 7444229002360277784L);
        entityBuilder.g("canColorize", 1)
                .d(13, 4312363240647555051L);
        entityBuilder.g("actionType", 9)
                .d(14, 5133108909764472996L);
        entityBuilder.g("id1", 6).d(3, 6702665007922845898L);
        entityBuilder.g("id2", 6).d(4, 4575740121369025397L);
        entityBuilder.g("id3", 6).d(5, 6830502894832331973L);
        entityBuilder.g("id4", 6).d(19, 7003217413578584700L);
        entityBuilder.g("name1", 9)
                .d(16, 3618224279738253543L);
        entityBuilder.g("name2", 9)
                .d(17, 4136623460417521637L);
        entityBuilder.g("description", 9)
                .d(6, 1746129164531223127L);
        entityBuilder.g("bitmap", 23).d(7, 5884785050586164224L);
        entityBuilder.g("percentDisplay", 9)
                .d(20, 567393798788701193L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addNewsItemRawEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("NewsItemRaw");
        entityBuilder
                .e(62, 7995489581207298998L)
                .f(9, 7839560531482123946L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 4520482958323469549L)
                .c(129);
        entityBuilder.g("title", 9).d(2, 6116268860699641899L);
        entityBuilder.g("publishDate", 9)
                .d(5, 9138424659736033238L);
        entityBuilder.g("startDate", 9)
                .d(8, 1831101023311252599L);
        entityBuilder.g("endDate", 9)
                .d(7, 4096463553385689644L);
        entityBuilder.g("description", 9)
                .d(6, 7385726361257601370L);
        entityBuilder.g("status", 9).d(9, 7839560531482123946L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * Holds thirteen properties, with 2, 4, 5, 8, 9, 10 and 12 absent. uid carries 15 although it
     * is listed second, and parentTagId (20) sets the second pair.
     */
    private static void addNfcTagEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("NfcTag");
        entityBuilder
                .e(4, 5002850536377046979L)
                .f(20, 759748619594930895L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 6945588444434969095L)
                .c(129);
        entityBuilder.g("uid", 9).d(15, 2136833440526800925L);
        entityBuilder.g("name", 9).d(3, 6150630384903747979L);
        entityBuilder.g("accountId", 6)
                .d(6, 7452120264750499195L);
        entityBuilder.g("type", 9).d(7, 5282648249974719051L);
        entityBuilder.g("alias", 9).d(11, 6146880173274201511L);
        entityBuilder.g("code", 9).d(13, 1202271568142134384L);
        entityBuilder.g("systemBlocked", 1)
                .d(14, 6762311076103999902L);
        entityBuilder.g("userBlocked", 1)
                .d(16, 2052037598232788054L);
        entityBuilder.g("data", 9).d(17, 7819887924887560481L);
        entityBuilder.g("keyHash", 9)
                .d(18, 3470618881306978791L);
        entityBuilder.g("active", 1).d(19, 3443892704241794379L);
        entityBuilder.g("parentTagId", 6)
                .d(20, 759748619594930895L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addParcelBytesEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("ParcelBytes");
        entityBuilder
                .e(53, 6176417947749187280L)
                .f(2, 120950355125647556L);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 8304223134741098748L)
                .c(1);
        entityBuilder.g("data", 23).d(2, 120950355125647556L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * Holds seventeen properties, with 4, 5, 9, 14, 15, 17 and 18 absent. activationDate (16) sits
     * between startDate (6) and expiryDate (7) in the listing.
     */
    private static void addPurchasedSubscriptionEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("PurchasedSubscription");
        entityBuilder
                .e(14, 1108231854728484016L)
                .f(24, 8722392709412144343L);
        entityBuilder
                .d(1);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 6102550285823027424L)
                .c(129);
        entityBuilder.g("fareId", 6)
                .d(2, 4901520667730752225L);
        entityBuilder.g("tagId", 6)
                .d(3, 1769738944308424829L);
        entityBuilder.g("units", 5).d(8, 7692350742290910565L);
        entityBuilder.g("startDate", 10)
                .d(6, 7771470491959117150L);
        entityBuilder.g("activationDate", 10)
                .d(16, 5924591893628869150L);
        entityBuilder.g("expiryDate", 10)
                .d(7, 8564566149855301200L);
        entityBuilder.g("nameLocal", 9)
                .d(10, 4387664029097422811L);
        entityBuilder.g("tagName", 9)
                .d(11, 408420758602244287L);
        entityBuilder.g("status", 5).d(12, 1894078545936829133L);
        entityBuilder.g("purchaseDate", 10)
                .d(13, 4147046547294923137L);
        entityBuilder.g("prepaidExpiryValue2", 9)
                .d(19, 5714496556203380796L);
        entityBuilder.g("prepaidExpiryValue1", 9)
                .d(20, 503712622264524400L);
        entityBuilder.g("prepaidActivationValue2", 9)
                .d(21, 765867876564675532L);
        entityBuilder.g("prepaidActivationValue1", 9)
                .d(22, 2964886606247709614L);
        entityBuilder.g("priceCents", 6)
                .d(23, 3078731840657721085L);
        entityBuilder.g("currency", 9)
                .d(24, 8722392709412144343L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    /**
     * All numbers from 1 to 9 are used. isFavorite holds 9, the highest, although it is listed
     * sixth.
     */
    private static void addRecentPlaceEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("RecentPlace");
        entityBuilder
                .e(63, 2285684910134428200L)
                .f(9, 35184419702869978L);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 7106816707538174546L)
                .c(1);
        entityBuilder.g("name", 9).d(2, 7993579575264484748L);
        entityBuilder.g("stopId", 6)
                .d(8, 5507131710598868093L);
        entityBuilder.g("lat", 8).d(3, 5628443884564457740L);
        entityBuilder.g("lng", 8).d(4, 3564254322936728198L);
        entityBuilder.g("isFavorite", 1)
                .d(9, 35184419702869978L);
        entityBuilder.g("isHome", 1).d(5, 1505772352008134908L);
        entityBuilder.g("isWork", 1).d(6, 3954040521343391783L);
        entityBuilder.g("created", 10)
                .d(7, 7221467488667071776L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addRouteDtoEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("RouteDto");
        entityBuilder
                .e(20, 4728131883621308419L)
                .f(4, 3157784023483739883L);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 2676256580306546596L)
                .c(129);
        entityBuilder.g("name", 9).d(2, 8857508753056263766L);
        entityBuilder.g("transportType", 9)
                .d(3, 2253640855209364012L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

    private static void addRouteDtoFavEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("RouteDtoFav");
        entityBuilder
                .e(42, 8893124949140427902L)
                .f(2, 8925712926094950631L);
        /* --- Property Start --- */
        entityBuilder.g("id", 6)
                .d(1, 5534483693508033574L)
                .c(1);
        entityBuilder.g("routeId", 6)
                .d(2, 8925712926094950631L);
        /* --- Property End --- */
        entityBuilder.c();
        /* --- EntityInfo End --- */
    }

}
