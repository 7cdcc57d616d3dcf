/*
 * Builds the ObjectBox schema for 43 entity types and returns a BoxStoreBuilder seeded with it.
 * builder() first calls buildModelBytes, which sets the model-wide last entity, index and relation
 * ids on one ModelBuilder. It then runs one private add method per entity, and each method opens
 * an entity by name, declares its id and uid pair, its last property id, optional entity flags and
 * its properties, then closes the entity with entityDone. builder() then registers the EntityInfo
 * of each of the same 43 entities. The last-id calls repeat the id and uid of the highest-numbered
 * entity, index, relation or property they refer to.
 */
package com.garratro.billet.commonlib.data.dto;

import com.garratro.billet.commonlib.data.dtotrain.TrainPersonEntityInfo;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * ObjectBox model of the persisted entities
 */
public class BilletObjectBoxModel {

    /**
     * Declares RoutePoint as entity 21. Property ids run 1 to 3 and then 8 to 11, so no property
     * here takes ids 4 to 7, and lastPropertyId(11, ...) repeats exactly the id and uid that
     * stopServerId carries below. The id property is flagged 129, which sets bit 128 on top of the
     * bit 1 that the first property of most other entities carries alone. RoutePoint is also one
     * of the entities with no entity-level flags call.
     */
    private static void addRoutePointEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RoutePoint");
        entityBuilder
                .id(21, 429220383466174181L)
                .lastPropertyId(11, 8918657636582849948L);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 602676412626251610L)
                .flags(129);
        entityBuilder.property("routeId", 6).id(2, 8972560303979101582L);
        // seqno takes type code 5 here and in Stop but 6 in ServiceStopRaw, so the three seqno
        // properties in this model are not declared with one shared type.
        entityBuilder.property("seqno", 5).id(3, 3713638201171970459L);
        // lat and lng take type code 8, as do the lat and lng of Stop and RecentPlace. Their ids,
        // 8 and 9, follow seqno's 3 with no property between them.
        entityBuilder.property("lat", 8).id(8, 5491120449842822684L);
        entityBuilder.property("lng", 8).id(9, 6336620343889376779L);
        // Type code 7 appears on only two properties in this model: this distanceToNext and the
        // one in Stop.
        entityBuilder.property("distanceToNext", 7).id(10, 3122841933694167153L);
        // stopServerId holds property id 11, the highest in RoutePoint, so its id and uid are the
        // exact pair given to lastPropertyId above. Renumbering this property without changing
        // that call would break the match the other entities keep.
        entityBuilder.property("stopServerId", 6)
                .id(11, 8918657636582849948L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares ServerCity with entity id 65, the highest entity id in this model. buildModelBytes
     * passes the same pair, 65 and 4068898552512309628L, to lastEntityId, so both calls hold one
     * value. Keeping that pattern means an entity added with id 66 moves the lastEntityId call to
     * 66 and the new uid.
     */
    private static void addServerCityEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ServerCity");
        entityBuilder
                .id(65, 4068898552512309628L)
                .lastPropertyId(2, 1746502786160645452L);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 4283554522425426283L)
                .flags(129);
        // nameEn is property id 2 and carries the uid repeated by lastPropertyId, so ServerCity's
        // two properties fill ids 1 and 2 with no gap.
        entityBuilder.property("nameEn", 9)
                .id(2, 1746502786160645452L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares ServiceStopRaw as entity 55, with all ten property ids from 1 to 10 listed in
     * declaration order and ending at active, whose pair lastPropertyId repeats. Its id property
     * carries 129 like RoutePoint's, yet unlike RoutePoint the entity also makes the entity-level
     * flags(1) call.
     */
    private static void addServiceStopRawEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ServiceStopRaw");
        entityBuilder
                .id(55, 8317101136697093097L)
                .lastPropertyId(10, 7488068049404499317L);
        // Ten blocks make no flags(1) call at this point: RoutePoint, ServerCity, TrainSavedSearch,
        // TrainStation, AccountLimit, CityConfig, ParcelBytes, RecentPlace, RouteDto and
        // RouteDtoFav.
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 7792223810477655342L)
                .flags(129);
        entityBuilder.property("shortName", 9)
                .id(2, 5722043561304317803L);
        entityBuilder.property("name", 9)
                .id(3, 4494214882842642355L);
        // latlon is the only property in ServiceStopRaw with flags(2). Elsewhere the same value
        // appears only on percentValue, personDatas, CoachPlaceRaw's topLeft and params, and
        // EventEntry's position, position2, sourceAmount and deviceAmount, all of type code 5, 6
        // or 9.
        entityBuilder.property("latlon", 9)
                .id(4, 6575727417266446202L)
                .flags(2);
        entityBuilder.property("address", 9)
                .id(5, 1928398488465189832L);
        entityBuilder.property("placeId", 9)
                .id(6, 2449183747966855520L);
        entityBuilder.property("description", 9)
                .id(7, 7722966524372940689L);
        entityBuilder.property("type", 5)
                .id(8, 3905766144174877875L);
        // seqno here takes type code 6, while the seqno of RoutePoint and of Stop takes 5.
        entityBuilder.property("seqno", 6)
                .id(9, 3876613834649572628L);
        // active takes type code 1, the code shared with NfcTag's active, Account's valid and
        // current, and RecentPlace's isFavorite, isHome and isWork.
        entityBuilder.property("active", 1)
                .id(10, 7488068049404499317L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares Stop as entity 23. The property flagged 1 is internalId, listed first but holding
     * property id 4, while routeId, lat and lng hold ids 1 to 3, so declaration order and id order
     * differ here. Each property is identified by its own id and uid pair rather than its position
     * in the list. lastPropertyId 10 matches localizationMap, the last one listed.
     */
    private static void addStopEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Stop");
        entityBuilder
                .id(23, 2366044214415130653L)
                .lastPropertyId(10, 869836104224968533L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("internalId", 6)
                .id(4, 3855929474972472366L)
                .flags(1);
        // routeId takes type code 6 in both Stop and RoutePoint and uses the two-argument property
        // form, not the four-argument form with a target entity name that DummyBus and
        // DummyTransaction use for their routeId.
        entityBuilder.property("routeId", 6).id(1, 6404103778156961189L);
        entityBuilder.property("lat", 8).id(2, 2205888004814594528L);
        entityBuilder.property("lng", 8).id(3, 7647675334678720742L);
        entityBuilder.property("serverId", 6).id(5, 4875180054501006951L);
        entityBuilder.property("description", 9)
                .id(6, 3986165459494633774L);
        // routePointId and serverId both take type code 6, the same code as RoutePoint's id and
        // stopServerId. The link between them is only by matching value, since neither is declared
        // with a target entity.
        entityBuilder.property("routePointId", 6)
                .id(7, 8631565738501598191L);
        entityBuilder.property("seqno", 5).id(8, 2840157860107818649L);
        entityBuilder.property("distanceToNext", 7)
                .id(9, 1807252878901336560L);
        // localizationMap takes type code 13. That code is shared with localizationMap in
        // SupportField and ExternalParameter, params in SupportField, TrainPerson and UserProfile,
        // and parameters in EventEntry.
        entityBuilder.property("localizationMap", 13).id(10, 869836104224968533L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares SubscriptionStub as entity 57, with property ids 1 to 18 in declaration order and
     * none skipped. lastPropertyId 18 repeats priceCurrency's pair. Its first property is named id
     * and flagged 1, not 129.
     */
    private static void addSubscriptionStubEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SubscriptionStub");
        entityBuilder
                .id(57, 7140415566354542166L)
                .lastPropertyId(18, 1537979812836109190L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 8197172302638995520L)
                .flags(1);
        entityBuilder.property("ticketId", 6)
                .id(2, 8409077000962733827L);
        entityBuilder.property("fareId", 6).id(3, 1044297290618621822L);
        entityBuilder.property("tagId", 6).id(4, 6864864208164233230L);
        entityBuilder.property("name", 9).id(5, 4244762368595656663L);
        entityBuilder.property("tagName", 9)
                .id(6, 4605016203155674840L);
        entityBuilder.property("tagType", 9).id(7, 75493314964855502L);
        // startDate takes type code 9 and is followed at the next id by startDateLong with code 6.
        // expiryDate and expiryDateLong repeat the pattern at ids 10 and 11.
        // PurchasedSubscription, by contrast, declares its startDate and expiryDate with code 10
        // and no companion.
        entityBuilder.property("startDate", 9)
                .id(8, 3927492329619917258L);
        entityBuilder.property("startDateLong", 6)
                .id(9, 5248319073056051095L);
        entityBuilder.property("expiryDate", 9)
                .id(10, 1664784520782955026L);
        entityBuilder.property("expiryDateLong", 6)
                .id(11, 8614768420107449105L);
        // createdDate takes code 9 and has no companion of code 6, unlike the start and expiry
        // dates listed before it.
        entityBuilder.property("createdDate", 9)
                .id(12, 1890413416948627228L);
        entityBuilder.property("percentDisplay", 9)
                .id(13, 2117706015324543127L);
        // percentValue, code 5, is the only property in SubscriptionStub with flags(2). The
        // neighbouring percentDisplay at id 13 has no flags, as does MenuTile's percentDisplay.
        entityBuilder.property("percentValue", 5).id(14, 9156378790999263122L)
                .flags(2);
        entityBuilder.property("fareUnits", 5).id(15, 7776333491815956139L);
        entityBuilder.property("units", 5).id(16, 8218950881111696387L);
        // priceCents takes code 6 and priceCurrency code 9. PurchasedSubscription declares the
        // same pairing as priceCents and currency.
        entityBuilder.property("priceCents", 6).id(17, 6683838137662095052L);
        entityBuilder.property("priceCurrency", 9)
                .id(18, 1537979812836109190L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares SupportField as entity 61. The property flagged 1 is internalId at id 1. A separate
     * property named id takes type code 9 at id 2, so in this entity the field called id is a
     * second property beside the flagged one. params and localizationMap both take code 13.
     */
    private static void addSupportFieldEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SupportField");
        entityBuilder
                .id(61, 8166170654599087187L)
                .lastPropertyId(5, 1491014494962418542L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("internalId", 6)
                .id(1, 5375018527888223933L)
                .flags(1);
        entityBuilder.property("id", 9).id(2, 6059976094450961349L);
        entityBuilder.property("name", 9).id(3, 3953106906078031199L);
        entityBuilder.property("params", 13).id(4, 8658272969259612719L);
        entityBuilder.property("localizationMap", 13)
                .id(5, 1491014494962418542L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares TicketsBusFavorite as entity 38. Property ids 1 to 4 and 6 are declared and no
     * property takes 5. lastPropertyId 6 matches useCount, the final property, so the gap leaves
     * the last id unchanged.
     */
    private static void addTicketsBusFavoriteEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TicketsBusFavorite");
        entityBuilder
                .id(38, 3728008090641829950L)
                .lastPropertyId(6, 962579622878764539L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 3469711249815648965L)
                .flags(1);
        entityBuilder.property("departureName", 9)
                .id(2, 2468742718428830698L);
        entityBuilder.property("destinationName", 9)
                .id(3, 7916918101711392714L);
        entityBuilder.property("coachClass", 9)
                .id(4, 3498477078588508055L);
        // useCount takes type code 5 here and in TicketsItemFavorite, where it sits at id 8.
        entityBuilder.property("useCount", 5).id(6, 962579622878764539L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares TicketsBusPerson as entity 39, with ids 1 to 12 in order. gender here takes type
     * code 9, while TrainPerson and UserProfile declare gender with code 5. ownerPerson closes the
     * list with code 1 at id 12 and supplies the pair that lastPropertyId repeats.
     */
    private static void addTicketsBusPersonEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TicketsBusPerson");
        entityBuilder
                .id(39, 5440753999160524975L)
                .lastPropertyId(12, 1431122687324057148L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 4577669629883754006L)
                .flags(1);
        entityBuilder.property("nameFirst", 9)
                .id(2, 5800088091768047237L);
        entityBuilder.property("nameMiddle", 9)
                .id(3, 2734450805995415291L);
        entityBuilder.property("nameLast", 9)
                .id(4, 2345631873431238846L);
        entityBuilder.property("gender", 9)
                .id(5, 5520211287680277478L);
        entityBuilder.property("idType", 9).id(6, 1606328746211001758L);
        entityBuilder.property("idNumber", 9)
                .id(7, 3203454687072522190L);
        entityBuilder.property("phoneMobile", 9)
                .id(8, 7626506283479271622L);
        entityBuilder.property("email", 9).id(9, 5396681476264376423L);
        entityBuilder.property("address", 9).id(10, 3343634831284847906L);
        entityBuilder.property("birthday", 9)
                .id(11, 3092096555756952498L);
        entityBuilder.property("ownerPerson", 1)
                .id(12, 1431122687324057148L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares TicketsBusTicket as entity 40, with ids 1 to 18 in order. Its names match
     * TicketsItemTicket's except that it lacks trainType, profile, trainNumber and coachNumber and
     * adds busNumber. For that reason it stops at 18 with arrivalDelay while TicketsItemTicket
     * reaches 21. Same-named properties in the two entities still carry different uids.
     */
    private static void addTicketsBusTicketEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TicketsBusTicket");
        entityBuilder
                .id(40, 8198405769982873687L)
                .lastPropertyId(18, 1100597403434726564L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 3892376853558463768L)
                .flags(1);
        entityBuilder.property("departureName", 9)
                .id(2, 561381893077334170L);
        entityBuilder.property("destinationName", 9)
                .id(3, 824917107168263947L);
        // amount takes code 8 and currency code 9, the same pairing as in TicketsBusTrip,
        // TicketsItemTicket, TicketsItemTravel and DummyTransaction. Account pairs balance with
        // currency the same way.
        entityBuilder.property("amount", 8).id(4, 6673543298552713512L);
        entityBuilder.property("currency", 9).id(5, 5053774492424790377L);
        // departureDate, destinationDate and purchaseDate all take type code 10, the code used for
        // date-like properties in the ticket and trip entities.
        entityBuilder.property("departureDate", 10)
                .id(6, 2247399050725870292L);
        entityBuilder.property("destinationDate", 10)
                .id(7, 4724356611334752425L);
        entityBuilder.property("coachClass", 9)
                .id(8, 3104783715756931454L);
        entityBuilder.property("seatClass", 9)
                .id(9, 3190712499168716126L);
        entityBuilder.property("purchaseDate", 10)
                .id(10, 40089962528487760L);
        // returned takes code 1 here and in TicketsItemTicket, at id 11 here and at id 13 there.
        entityBuilder.property("returned", 1).id(11, 1075193591307944L);
        entityBuilder.property("personNameFull", 9)
                .id(12, 4379527348034786813L);
        entityBuilder.property("personIdAndNumber", 9)
                .id(13, 6627843319032988318L);
        entityBuilder.property("ticketNumber", 9)
                .id(14, 6313343879016437617L);
        entityBuilder.property("busNumber", 9)
                .id(15, 39943794448994348L);
        entityBuilder.property("seatNumber", 9)
                .id(16, 8532424244413126042L);
        // departureDelay and arrivalDelay take code 5 and close the list at ids 17 and 18.
        // arrivalDelay's pair is the one lastPropertyId repeats.
        entityBuilder.property("departureDelay", 5)
                .id(17, 6891865283216840104L);
        entityBuilder.property("arrivalDelay", 5)
                .id(18, 1100597403434726564L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares TicketsBusTrip as entity 41, with ids 1 to 11 in order. Its first nine names equal
     * TicketsBusTicket's first nine, each with its own uid. departureDateOnly, code 10, and
     * busNumber follow at ids 10 and 11.
     */
    private static void addTicketsBusTripEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TicketsBusTrip");
        entityBuilder
                .id(41, 5017353223006433857L)
                .lastPropertyId(11, 4468750588052256564L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 531041534405668361L)
                .flags(1);
        entityBuilder.property("departureName", 9)
                .id(2, 645345620448467674L);
        entityBuilder.property("destinationName", 9)
                .id(3, 4082709067076359051L);
        entityBuilder.property("amount", 8).id(4, 4685594016149586392L);
        entityBuilder.property("currency", 9).id(5, 3377222574675441980L);
        entityBuilder.property("departureDate", 10)
                .id(6, 6233000702358042762L);
        entityBuilder.property("destinationDate", 10)
                .id(7, 2928414147350735777L);
        entityBuilder.property("coachClass", 9)
                .id(8, 3388509657597189222L);
        entityBuilder.property("seatClass", 9)
                .id(9, 7313306335680989779L);
        entityBuilder.property("departureDateOnly", 10)
                .id(10, 4985514800707439148L);
        entityBuilder.property("busNumber", 9)
                .id(11, 4468750588052256564L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares TicketsItemFavorite as entity 31, with ids 1 to 8 in order. It holds
     * TicketsBusFavorite's names plus trainType, profile and seatClass, and both entities end with
     * useCount.
     */
    private static void addTicketsItemFavoriteEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TicketsItemFavorite");
        entityBuilder
                .id(31, 3853747247200450586L)
                .lastPropertyId(8, 3542314811711320082L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 5744743163995405454L)
                .flags(1);
        entityBuilder.property("departureName", 9)
                .id(2, 6898102112631196032L);
        entityBuilder.property("destinationName", 9)
                .id(3, 8607645755334110818L);
        entityBuilder.property("coachClass", 9)
                .id(4, 8243704545045066304L);
        entityBuilder.property("trainType", 9)
                .id(5, 3129322337644525477L);
        entityBuilder.property("profile", 9).id(6, 1133523436692075134L);
        entityBuilder.property("seatClass", 9)
                .id(7, 7367901824920695194L);
        entityBuilder.property("useCount", 5).id(8, 3542314811711320082L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares TicketsItemTicket as entity 32, with ids 1 to 21 in order and none skipped.
     * lastPropertyId 21 repeats arrivalDelay's pair.
     */
    private static void addTicketsItemTicketEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TicketsItemTicket");
        entityBuilder
                .id(32, 2516521703662170327L)
                .lastPropertyId(21, 7348170418067865261L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 5031045099955400236L)
                .flags(1);
        entityBuilder.property("departureName", 9)
                .id(2, 561208477161316070L);
        entityBuilder.property("destinationName", 9)
                .id(3, 6766238176855741335L);
        entityBuilder.property("amount", 8).id(4, 7553092284688013697L);
        entityBuilder.property("currency", 9).id(5, 672534911951866527L);
        entityBuilder.property("departureDate", 10)
                .id(6, 6908258282394453385L);
        entityBuilder.property("destinationDate", 10)
                .id(7, 6815111461628924398L);
        entityBuilder.property("coachClass", 9)
                .id(8, 1605536769118109417L);
        entityBuilder.property("trainType", 9)
                .id(9, 314226740533671176L);
        entityBuilder.property("profile", 9).id(10, 1570568336405554045L);
        entityBuilder.property("seatClass", 9)
                .id(11, 51090690734410654L);
        entityBuilder.property("purchaseDate", 10)
                .id(12, 2895839565802043404L);
        entityBuilder.property("returned", 1).id(13, 7469861927621541890L);
        entityBuilder.property("personNameFull", 9)
                .id(14, 3444068070943685630L);
        entityBuilder.property("personIdAndNumber", 9)
                .id(15, 1969180585503974835L);
        // trainNumber, ticketNumber, coachNumber and seatNumber all take code 9 at ids 16 to 19,
        // so these numbers are declared as strings of the same type as the name fields.
        entityBuilder.property("trainNumber", 9)
                .id(16, 7022825154711387549L);
        entityBuilder.property("ticketNumber", 9)
                .id(17, 791134393330133529L);
        entityBuilder.property("coachNumber", 9)
                .id(18, 5331004097426853196L);
        entityBuilder.property("seatNumber", 9)
                .id(19, 6507537411098987440L);
        entityBuilder.property("departureDelay", 5)
                .id(20, 2813465824880662716L);
        entityBuilder.property("arrivalDelay", 5)
                .id(21, 7348170418067865261L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares TicketsItemTravel as entity 30, with ids 1 to 13 in order. Its first eleven names
     * equal TicketsItemTicket's first eleven. A code-10 date property and trainNumber follow at
     * ids 12 and 13.
     */
    private static void addTicketsItemTravelEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TicketsItemTravel");
        entityBuilder
                .id(30, 1747181409858024179L)
                .lastPropertyId(13, 8091339248617080080L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 3133763226561025568L)
                .flags(1);
        entityBuilder.property("departureName", 9)
                .id(2, 1748942538531620185L);
        entityBuilder.property("destinationName", 9)
                .id(3, 6913131322601700175L);
        entityBuilder.property("amount", 8).id(4, 3565624921492506919L);
        entityBuilder.property("currency", 9).id(5, 2254951652084967727L);
        entityBuilder.property("departureDate", 10)
                .id(6, 3381475282428315189L);
        entityBuilder.property("destinationDate", 10)
                .id(7, 2798157557511281288L);
        entityBuilder.property("coachClass", 9)
                .id(8, 7495520177837300150L);
        entityBuilder.property("trainType", 9)
                .id(9, 3977909082560609198L);
        entityBuilder.property("profile", 9).id(10, 8865141029235748084L);
        entityBuilder.property("seatClass", 9)
                .id(11, 6130841836671118741L);
        entityBuilder.property("depatureDateOnly", 10)
                .id(12, 650316027390217905L);
        entityBuilder.property("trainNumber", 9)
                .id(13, 8091339248617080080L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares TrainPerson as entity 47. The property flagged 1 is internalId at property id 20,
     * and a separate id of code 9 holds id 1. The declared ids are 20, 1, 13, 14, 15, 5, 18, 19,
     * 21, 16 and 22, so ids 2 to 4, 6 to 12 and 17 belong to no property here. lastPropertyId 22
     * matches params.
     */
    private static void addTrainPersonEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TrainPerson");
        entityBuilder
                .id(47, 4363610001509512855L)
                .lastPropertyId(22, 1210648386586768355L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("internalId", 6)
                .id(20, 1387885887375655762L)
                .flags(1);
        entityBuilder.property("id", 9).id(1, 6135610340370331802L);
        entityBuilder.property("firstName", 9)
                .id(13, 4575220210891699844L);
        entityBuilder.property("patronymicName", 9)
                .id(14, 2092036182057988357L);
        entityBuilder.property("lastName", 9)
                .id(15, 2746772940982081296L);
        entityBuilder.property("gender", 5).id(5, 7560861989246503970L);
        entityBuilder.property("address", 9)
                .id(18, 8097389801680128997L);
        entityBuilder.property("email", 9).id(19, 5428446563901897461L);
        entityBuilder.property("phone", 9).id(21, 7120466742068653266L);
        // personDatas, code 9, is the only property here with flags(2), besides internalId, which
        // carries flags(1).
        entityBuilder.property("personDatas", 9)
                .id(16, 8284802944821098904L)
                .flags(2);
        entityBuilder.property("params", 13)
                .id(22, 1210648386586768355L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares TrainSavedSearch as entity 50, with ids 1 to 9 in order and no entity-level flags
     * call. searchBothWays (code 1) sits beside backDate (code 10), and diffDeparture and diffBack
     * both take code 5.
     */
    private static void addTrainSavedSearchEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TrainSavedSearch");
        entityBuilder
                .id(50, 6755718013429729773L)
                .lastPropertyId(9, 6784474669427079676L);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 5070633854850816330L)
                .flags(1);
        entityBuilder.property("departureId", 9)
                .id(2, 4214895941257897390L);
        entityBuilder.property("destinationId", 9)
                .id(3, 4351791798435363526L);
        entityBuilder.property("departureDate", 10)
                .id(4, 7821560552162179437L);
        entityBuilder.property("searchBothWays", 1)
                .id(5, 5648436524468598727L);
        entityBuilder.property("backDate", 10).id(6, 1885922682773361724L);
        entityBuilder.property("diffDeparture", 5)
                .id(7, 519911047902003957L);
        entityBuilder.property("diffBack", 5).id(8, 7103804967877360391L);
        // lastUsed takes code 6 at id 9, the pair that lastPropertyId repeats.
        entityBuilder.property("lastUsed", 6).id(9, 6784474669427079676L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares TrainStation as entity 64, the second-highest entity id after ServerCity's 65. It
     * has no entity-level flags, its id is flagged 129, and its three properties fill ids 1 to 3.
     */
    private static void addTrainStationEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TrainStation");
        entityBuilder
                .id(64, 5600025959255424837L)
                .lastPropertyId(3, 1983481683493670215L);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 3102017585091012027L)
                .flags(129);
        entityBuilder.property("timeZone", 9)
                .id(2, 6214722719590487315L);
        entityBuilder.property("name", 9).id(3, 1983481683493670215L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares UserProfile as entity 49. localId, flagged 1, holds property id 6, and the ids are
     * listed as 6, 2, 10, 3, 8, 4, 5 and 7, so no property takes 1 or 9. lastPropertyId 10 matches
     * phone, which is listed third.
     */
    private static void addUserProfileEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserProfile");
        entityBuilder
                .id(49, 6968647804588335738L)
                .lastPropertyId(10, 653959441975465648L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("localId", 6)
                .id(6, 7216332444461554466L)
                .flags(1);
        entityBuilder.property("email", 9).id(2, 592870457652412441L);
        entityBuilder.property("phone", 9).id(10, 653959441975465648L);
        entityBuilder.property("firstName", 9)
                .id(3, 8623898495401305890L);
        entityBuilder.property("patronymicName", 9)
                .id(8, 373026637330279772L);
        entityBuilder.property("gender", 5).id(4, 332135566897684570L);
        entityBuilder.property("lastName", 9)
                .id(5, 7505526053725008025L);
        entityBuilder.property("params", 13)
                .id(7, 3209428201226919034L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Creates the store builder from the serialized model and registers one EntityInfo per entity,
     * 43 in all, in the same alphabetical order that buildModelBytes uses. Each trailing comment
     * is the entity id that entity declares in its add method; for example AccountLimit shows 43
     * and ServerCity shows 65.
     */
    public static BoxStoreBuilder builder() {
        // buildModelBytes runs on every call of builder(), so each call rebuilds the whole model
        // byte array before any entity is registered.
        BoxStoreBuilder model = new BoxStoreBuilder(buildModelBytes());

        // The static field holding each EntityInfo is named instance, INSTANCE, __INSTANCE or
        // entityInfo depending on the class, and each is passed as it stands.
        model.entity(AccountEntityInfo.instance); // 2
        model.entity(AccountLimitEntityInfo.__INSTANCE); // 43
        model.entity(AuditEventEntityInfo.instance); // 19
        model.entity(BankCardEntityInfo.instance); // 18
        model.entity(BeaconDtoEntityInfo.instance); // 34
        model.entity(BinaryPropertyEntityInfo.instance); // 35
        model.entity(ChatMessageEntityInfo.instance); // 37
        model.entity(CityConfigEntityInfo.instance); // 58
        model.entity(CoachPlaceRawEntityInfo.instance); // 56
        model.entity(DashEntityInfo.INSTANCE); // 29
        model.entity(DummyBusEntityInfo.INSTANCE); // 24
        model.entity(DummyClippieEntityInfo.INSTANCE); // 25
        model.entity(DummyMerchantEntityInfo.INSTANCE); // 26
        model.entity(DummyRouteEntityInfo.INSTANCE); // 27
        model.entity(DummyTransactionEntityInfo.INSTANCE); // 45
        model.entity(EventEntryEntityInfo.instance); // 1
        model.entity(ExternalParameterEntityInfo.instance); // 60
        model.entity(LinkFareTagEntityInfo.instance); // 13
        model.entity(MenuTileEntityInfo.instance); // 51
        model.entity(NewsItemRawEntityInfo.instance); // 62
        model.entity(NfcTagEntityInfo.instance); // 4
        model.entity(ParcelBytesEntityInfo.INSTANCE); // 53
        model.entity(PurchasedSubscriptionEntityInfo.INSTANCE); // 14
        model.entity(RecentPlaceEntityInfo.INSTANCE); // 63
        model.entity(RouteDtoEntityInfo.instance); // 20
        model.entity(RouteDtoFavEntityInfo.instance); // 42
        model.entity(RoutePointEntityInfo.instance); // 21
        model.entity(ServerCityEntityInfo.instance); // 65
        model.entity(ServiceStopRawEntityInfo.INSTANCE); // 55
        model.entity(StopEntityInfo.__INSTANCE); // 23
        model.entity(SubscriptionStubEntityInfo.instance); // 57
        model.entity(SupportFieldEntityInfo.instance); // 61
        model.entity(TicketsBusFavoriteEntityInfo.instance); // 38
        model.entity(TicketsBusPersonEntityInfo.instance); // 39
        model.entity(TicketsBusTicketEntityInfo.instance); // 40
        model.entity(TicketsBusTripEntityInfo.INSTANCE); // 41
        model.entity(TicketsItemFavoriteEntityInfo.INSTANCE); // 31
        model.entity(TicketsItemTicketEntityInfo.INSTANCE); // 32
        model.entity(TicketsItemTravelEntityInfo.INSTANCE); // 30
        // TrainPersonEntityInfo is the one EntityInfo class imported from the dtotrain package.
        // Every other class here is named without an import, which Java resolves from this same
        // package.
        model.entity(TrainPersonEntityInfo.entityInfo); // 47
        model.entity(TrainSavedSearchEntityInfo.INSTANCE); // 50
        model.entity(TrainStationEntityInfo.INSTANCE); // 64
        model.entity(UserProfileEntityInfo.instance); // 49
        // The builder is returned without build() being called, so the caller still applies its
        // own settings and opens the store.
        return model;
    }

    /**
     * Serializes the schema from one ModelBuilder shared by all the add methods. The three
     * model-wide last ids are set first, then the entities are added in alphabetical order, and
     * build() turns the accumulated model into the byte array that builder() hands to
     * BoxStoreBuilder.
     */
    private static byte[] buildModelBytes() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // 65 and 4068898552512309628L are exactly the id and uid that addServerCityEntity
        // declares, ServerCity having the highest entity id of the 43.
        modelBuilder.lastEntityId(65, 4068898552512309628L);
        // Index 11 with uid 7829265980572343993L is the index that DummyTransaction's routeId
        // declares. The index ids declared in this model are 1, 2 and 4 in DummyBus and
        // DummyClippie, and 8 to 11 in DummyTransaction.
        modelBuilder.lastIndexId(11, 7829265980572343993L);
        // Relation 4 with uid 5836578205567884131L is the buses relation declared in
        // addDummyRouteEntity, the one relation call in this model.
        modelBuilder.lastRelationId(4, 5836578205567884131L);
        // Every add method starts with modelBuilder.entity and finishes with entityDone before
        // returning, so one entity is closed before the next call here opens another.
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

        // build() produces the byte form of the model, which builder() passes directly to the
        // BoxStoreBuilder constructor.
        return modelBuilder.build();
    }

    /**
     * Declares Account as entity 2, with its id flagged 129 and ids 1 to 7 in order. autoTopup,
     * code 1, holds id 7 and the pair that lastPropertyId repeats.
     */
    private static void addAccountEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Account");
        entityBuilder
                .id(2, 1228477187235345810L)
                .lastPropertyId(7, 728722294550747602L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 4164431276124100645L)
                .flags(129);
        entityBuilder.property("name", 9).id(2, 49075951990014750L);
        entityBuilder.property("valid", 1).id(3, 4909658491415560623L);
        entityBuilder.property("current", 1).id(4, 6962652847114638417L);
        entityBuilder.property("balance", 8)
                .id(5, 4069351431483144539L);
        entityBuilder.property("currency", 9)
                .id(6, 5534217273471233626L);
        entityBuilder.property("autoTopup", 1)
                .id(7, 728722294550747602L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares AccountLimit as entity 43, with no entity-level flags call. accountId takes code 6,
     * the same code as Account's id, but uses the two-argument property form, so no target entity
     * is named for it.
     */
    private static void addAccountLimitEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AccountLimit");
        entityBuilder
                .id(43, 827221878488277048L)
                .lastPropertyId(4, 4321867321056250899L);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 3259569526868063977L)
                .flags(1);
        entityBuilder.property("accountId", 6)
                .id(2, 8694813371239959218L);
        entityBuilder.property("limit", 8)
                .id(3, 5509061136416055522L);
        entityBuilder.property("notified", 1)
                .id(4, 4321867321056250899L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares AuditEvent as entity 19. The properties are listed with ids 1, 2, 6, 5, 4 and 7, so
     * no property takes 3 and the order of declaration differs from the id order. lastPropertyId 7
     * matches pid.
     */
    private static void addAuditEventEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AuditEvent");
        entityBuilder
                .id(19, 5650508577626980749L)
                .lastPropertyId(7, 1914223866067254043L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 9222348676363489210L)
                .flags(1);
        entityBuilder.property("date", 10)
                .id(2, 4464610353844626513L);
        entityBuilder.property("source", 9)
                .id(6, 3425450385289583572L);
        entityBuilder.property("description", 9)
                .id(5, 6371011130849633477L);
        entityBuilder.property("text", 9).id(4, 4198387560427387040L);
        entityBuilder.property("pid", 6).id(7, 1914223866067254043L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares BankCard as entity 18, with its id flagged 129. accountId is listed second but
     * holds id 6, and type, listed last, holds id 7, which lastPropertyId repeats.
     */
    private static void addBankCardEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BankCard");
        entityBuilder
                .id(18, 886660436802314856L)
                .lastPropertyId(7, 6784482397014198212L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 1727103996818228084L)
                .flags(129);
        entityBuilder.property("accountId", 6)
                .id(6, 6372675511894869652L);
        entityBuilder.property("expiry", 9).id(2, 4747355486694685137L);
        entityBuilder.property("panClear", 9)
                .id(3, 6114896967955072607L);
        entityBuilder.property("panStarred", 9)
                .id(4, 2949259156092600958L);
        entityBuilder.property("name", 9).id(5, 2615223240736059171L);
        entityBuilder.property("type", 9).id(7, 6784482397014198212L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares BeaconDto as entity 34, with ids 1 to 4 in order. lastVisible and lastPayed both
     * take code 6.
     */
    private static void addBeaconDtoEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BeaconDto");
        entityBuilder
                .id(34, 3715485344141057850L)
                .lastPropertyId(4, 6231826941043939962L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 4877727289485355274L)
                .flags(1);
        entityBuilder.property("uniqueId", 9)
                .id(2, 2620864831127183107L);
        entityBuilder.property("lastVisible", 6)
                .id(3, 3615055770904983604L);
        entityBuilder.property("lastPayed", 6)
                .id(4, 6231826941043939962L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares BinaryProperty as entity 35. bytes takes type code 23, which also appears on
     * ChatMessage's sound, MenuTile's bitmap and ParcelBytes' data and nowhere else in this model.
     */
    private static void addBinaryPropertyEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BinaryProperty");
        entityBuilder
                .id(35, 4710525399443045972L)
                .lastPropertyId(4, 184504232880644280L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 5069660502656092094L)
                .flags(1);
        entityBuilder.property("entityId", 6)
                .id(2, 6635523894398450379L);
        entityBuilder.property("entitySubclass", 5)
                .id(3, 5637162915295801169L);
        entityBuilder.property("bytes", 23)
                .id(4, 184504232880644280L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares ChatMessage as entity 37, with ids 1 to 8 in order. date takes code 10, size code
     * 5, sound code 23 and inbound code 1, and recipient supplies the last property pair.
     */
    private static void addChatMessageEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ChatMessage");
        entityBuilder
                .id(37, 7592281806591585632L)
                .lastPropertyId(8, 855951584326973840L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 4531826964280105136L)
                .flags(1);
        entityBuilder.property("date", 10)
                .id(2, 5352531184860773608L);
        entityBuilder.property("text", 9)
                .id(3, 961926641110182246L);
        entityBuilder.property("size", 5)
                .id(4, 31331599113688155L);
        entityBuilder.property("sound", 23).id(5, 8209250190054640200L);
        entityBuilder.property("inbound", 1)
                .id(6, 5563695127509112264L);
        entityBuilder.property("sender", 9).id(7, 5969284670791750281L);
        entityBuilder.property("recipient", 9)
                .id(8, 855951584326973840L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares CityConfig as entity 58, with no entity-level flags call and ids 1 to 5 in order.
     * configJson, code 9, supplies the last property pair.
     */
    private static void addCityConfigEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CityConfig");
        entityBuilder
                .id(58, 5252381547400504271L)
                .lastPropertyId(5, 8112078451136780921L);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 3510524421693781755L)
                .flags(1);
        entityBuilder.property("countryCode", 9)
                .id(2, 8772169588301469022L);
        entityBuilder.property("cityNameEn", 9)
                .id(3, 4970785619892109038L);
        entityBuilder.property("cityNameSelect", 9)
                .id(4, 8726861009078763331L);
        entityBuilder.property("configJson", 9)
                .id(5, 8112078451136780921L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares CoachPlaceRaw as entity 56. The property flagged 1 is dbId, while a separate id
     * takes code 9 at id 2. coachId is listed third but holds id 8, the pair lastPropertyId
     * repeats, and topLeft and params carry flags(2).
     */
    private static void addCoachPlaceRawEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CoachPlaceRaw");
        entityBuilder
                .id(56, 3940874189045085485L)
                .lastPropertyId(8, 1987586681670487982L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("dbId", 6)
                .id(1, 3864777778573857425L)
                .flags(1);
        entityBuilder.property("id", 9).id(2, 4534565216082595195L);
        entityBuilder.property("coachId", 9)
                .id(8, 1987586681670487982L);
        entityBuilder.property("number", 9)
                .id(3, 8199487017600718860L);
        entityBuilder.property("topLeft", 9)
                .id(4, 839317141993004682L)
                .flags(2);
        entityBuilder.property("params", 9)
                .id(5, 2671962410537869610L)
                .flags(2);
        entityBuilder.property("locked", 1).id(6, 3350267663492132827L);
        entityBuilder.property("sold", 1).id(7, 1792941678991894864L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares Dash as entity 29. The properties are listed with ids 1, 2, 3, 4, 7, 9, 5, 6 and
     * 10, so no property takes 8. order, code 5 and listed last, holds id 10 and the last property
     * pair.
     */
    private static void addDashEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Dash");
        entityBuilder
                .id(29, 5821938823915206025L)
                .lastPropertyId(10, 520556880086154177L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 4470225721359919703L)
                .flags(1);
        entityBuilder.property("description", 9)
                .id(2, 8838793267543628166L);
        entityBuilder.property("diagramType", 9)
                .id(3, 5456841701798168235L);
        entityBuilder.property("grouping", 9)
                .id(4, 1668375824130657655L);
        entityBuilder.property("aggregation", 9)
                .id(7, 8755893301113956690L);
        entityBuilder.property("lastPeriod", 9)
                .id(9, 1958107924889139984L);
        entityBuilder.property("axisX", 9).id(5, 1380509869357380518L);
        entityBuilder.property("axisY", 9).id(6, 9196550880290538202L);
        entityBuilder.property("order", 5).id(10, 520556880086154177L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares DummyBus as entity 24. Its id and uid, 24 and 47317792853223919L, are the same pair
     * that DummyRoute's buses relation names as its target.
     */
    private static void addDummyBusEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DummyBus");
        entityBuilder
                .id(24, 47317792853223919L)
                .lastPropertyId(4, 8743214632025559063L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 8234448239117247055L)
                .flags(1);
        entityBuilder.property("number", 9)
                .id(2, 5819127535219380909L);
        // The four-argument form names the target entity and a second name beside the stored
        // property, takes type code 11, and is chained with flags(1544) and an index id. Every
        // property built this way in the model carries the same 1544, and each has its own index;
        // this one is index 1.
        entityBuilder.property("merchantId", "DummyMerchant", "merchant", 11)
                .id(3, 6938199100280096975L)
                .flags(1544)
                .indexId(1, 7421649096896025646L);
        // routeId's index id is 4. Index ids and relation ids are tracked by separate last-id
        // calls, lastIndexId and lastRelationId, so this index 4 and the buses relation 4 do not
        // share a counter.
        entityBuilder.property("routeId", "DummyRoute", "route", 11)
                .id(4, 8743214632025559063L)
                .flags(1544)
                .indexId(4, 7688579273152249725L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares DummyClippie as entity 25. busId points at DummyBus by name and holds index 2,
     * which fills the gap between DummyBus's indexes 1 and 4.
     */
    private static void addDummyClippieEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DummyClippie");
        entityBuilder
                .id(25, 8023031867492958040L)
                .lastPropertyId(3, 5604586153331699410L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 2798280579812214361L)
                .flags(1);
        entityBuilder.property("name", 9).id(2, 4133933768646082063L);
        entityBuilder.property("busId", "DummyBus", "bus", 11)
                .id(3, 5604586153331699410L)
                .flags(1544)
                .indexId(2, 7171086542599053184L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares DummyMerchant as entity 26, with just id and name. It is the target named by the
     * merchantId properties of DummyBus and DummyTransaction.
     */
    private static void addDummyMerchantEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DummyMerchant");
        entityBuilder
                .id(26, 6206978699573852691L)
                .lastPropertyId(2, 7959428117510341257L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 2499222681156323264L)
                .flags(1);
        entityBuilder.property("name", 9).id(2, 7959428117510341257L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares DummyRoute as entity 27, with just id and name as properties. It is also the one
     * entity here that adds a relation call, which follows its property list.
     */
    private static void addDummyRouteEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DummyRoute");
        entityBuilder
                .id(27, 4805421298579686342L)
                .lastPropertyId(2, 7169783890597638442L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 3204055943501354624L)
                .flags(1);
        entityBuilder.property("name", 9).id(2, 7169783890597638442L);
        /* --- Property End --- */
        entityBuilder.relation("buses", 4, 5836578205567884131L, 24, 47317792853223919L);
        // The relation call just before this line sits after the properties and before entityDone,
        // inside the open entity. It gives relation id 4 and its uid, then target entity 24 and
        // DummyBus's uid, and that relation pair is the one lastRelationId repeats.
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares DummyTransaction as entity 45. Its four four-argument properties point at
     * DummyClippie, DummyBus, DummyMerchant and DummyRoute, with indexes 8 to 11 in that order.
     */
    private static void addDummyTransactionEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DummyTransaction");
        entityBuilder
                .id(45, 288539570571073300L)
                .lastPropertyId(9, 2019183087168228211L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 3737398192611779329L)
                .flags(1);
        entityBuilder.property("date", 10)
                .id(2, 6443758648960744016L);
        entityBuilder.property("cash", 1).id(3, 7292794772779790199L);
        entityBuilder.property("amount", 8)
                .id(4, 3830456659049017287L);
        entityBuilder.property("currency", 9)
                .id(5, 8197131568134621283L);
        entityBuilder.property("clippieId", "DummyClippie", "clippie", 11)
                .id(6, 2141334654910825174L)
                .flags(1544)
                .indexId(8, 6328713332426809052L);
        entityBuilder.property("busId", "DummyBus", "bus", 11)
                .id(7, 6695997295515547714L)
                .flags(1544)
                .indexId(9, 1610439176441647016L);
        entityBuilder.property("merchantId", "DummyMerchant", "merchant", 11)
                .id(8, 5394714615061748868L)
                .flags(1544)
                .indexId(10, 5962892803996618780L);
        // routeId holds both property id 9, which lastPropertyId repeats, and index 11 with uid
        // 7829265980572343993L, which lastIndexId in buildModelBytes repeats.
        entityBuilder.property("routeId", "DummyRoute", "route", 11)
                .id(9, 2019183087168228211L)
                .flags(1544)
                .indexId(11, 7829265980572343993L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares EventEntry as entity 1, with 41 properties and lastPropertyId 50. The declared ids
     * skip 7, 17, 20 to 23, 33, 42 and 44, and several are listed out of numeric order, so id
     * order cannot be read from position in the list. The id property is flagged 129.
     */
    private static void addEventEntryEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("EventEntry");
        entityBuilder
                .id(1, 9016609534498855615L)
                .lastPropertyId(50, 7081689335518087993L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 7966020420649564107L)
                .flags(129);
        entityBuilder.property("accountId", 6)
                .id(2, 2029821000531311877L);
        entityBuilder.property("eventDate", 10)
                .id(3, 3638407276827196650L);
        entityBuilder.property("paymentDate", 10)
                .id(4, 8876980490310289527L);
        entityBuilder.property("terminalDate", 10)
                .id(5, 5582001630755045807L);
        entityBuilder.property("amount", 8).id(6, 335332153089203751L);
        // amountCurrency holds property id 19 even though it is listed between ids 6 and 8.
        entityBuilder.property("amountCurrency", 9)
                .id(19, 5593694809136465172L);
        entityBuilder.property("action", 9).id(8, 4736632595488705244L);
        entityBuilder.property("status", 9).id(9, 2717726427903881250L);
        entityBuilder.property("serviceId", 6)
                .id(10, 2170775567668160299L);
        entityBuilder.property("serviceName", 9)
                .id(11, 4031606137685389287L);
        entityBuilder.property("fareName", 9)
                .id(12, 1603797517746716884L);
        entityBuilder.property("transportTypeId", 6)
                .id(13, 8177752336498490190L);
        entityBuilder.property("transportName", 9)
                .id(14, 8528805366819856244L);
        entityBuilder.property("idTagName", 9)
                .id(15, 993037335383454941L);
        entityBuilder.property("idTagId", 6)
                .id(16, 8479575531097203519L);
        entityBuilder.property("ticketNumber", 9)
                .id(18, 3909005159250917157L);
        entityBuilder.property("sortDate", 10)
                .id(24, 6817168485155081489L);
        // params takes code 9 at id 25, while parameters, further down, takes code 13 at id 46, so
        // EventEntry has two similarly named properties of different types.
        entityBuilder.property("params", 9)
                .id(25, 8325628800141525470L);
        entityBuilder.property("actionType", 5)
                .id(26, 4475697368140393963L);
        entityBuilder.property("panHash", 9).id(27, 3756403403880293351L);
        // position and position2 both take code 9 with flags(2), at ids 28 and 31. orderNumber and
        // deviceNumber occupy ids 29 and 30 between them.
        entityBuilder.property("position", 9)
                .id(28, 7329067134324706318L)
                .flags(2);
        entityBuilder.property("position2", 9)
                .id(31, 6704376329580883548L)
                .flags(2);
        entityBuilder.property("orderNumber", 9)
                .id(29, 8564513649919666376L);
        entityBuilder.property("deviceNumber", 9)
                .id(30, 5932104218636967429L);
        entityBuilder.property("parentId", 6)
                .id(32, 8523274176985983678L);
        // parametersQr holds id 43 though it is listed between ids 32 and 34.
        entityBuilder.property("parametersQr", 9)
                .id(43, 9218188448447502236L);
        entityBuilder.property("transportType", 9)
                .id(34, 7892232954291269643L);
        entityBuilder.property("fareShortName", 9)
                .id(35, 5726365835322635164L);
        entityBuilder.property("depId", 9).id(36, 2862511888311659141L);
        entityBuilder.property("regId", 9).id(37, 749375642926507615L);
        entityBuilder.property("merchantName", 9)
                .id(38, 6778479216399821198L);
        entityBuilder.property("merchantLogin", 9)
                .id(39, 293954276155359433L);
        entityBuilder.property("stpId1", 6).id(40, 7661115201348648836L);
        entityBuilder.property("stpId2", 6).id(41, 7420238788956427298L);
        entityBuilder.property("idtagType", 9)
                .id(45, 7089840945807003707L);
        entityBuilder.property("parameters", 13)
                .id(46, 4978063729939374455L);
        // sourceAmount and deviceAmount take code 6 with flags(2), unlike amount, which takes code
        // 8 with no flags.
        entityBuilder.property("sourceAmount", 6)
                .id(47, 4086296766887194340L)
                .flags(2);
        entityBuilder.property("deviceAmount", 6)
                .id(48, 8823962451122701094L)
                .flags(2);
        entityBuilder.property("lastName", 9)
                .id(49, 6424976420722023182L);
        entityBuilder.property("firstName", 9)
                .id(50, 7081689335518087993L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares ExternalParameter as entity 60. localId, flagged 1, holds id 1. serverId is listed
     * second but holds id 7, the pair lastPropertyId repeats, and no property takes id 2.
     */
    private static void addExternalParameterEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ExternalParameter");
        entityBuilder
                .id(60, 3109685085208189832L)
                .lastPropertyId(7, 5255851206501297602L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("localId", 6)
                .id(1, 9006725896068287369L)
                .flags(1);
        entityBuilder.property("serverId", 9)
                .id(7, 5255851206501297602L);
        entityBuilder.property("key", 9).id(3, 5445399894489371682L);
        entityBuilder.property("value", 9)
                .id(4, 3343972183832901363L);
        entityBuilder.property("type", 9).id(5, 900190454035108267L);
        entityBuilder.property("localizationMap", 13)
                .id(6, 2232401092256298660L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares LinkFareTag as entity 13. fareId and tagId take code 6, as the same-named
     * properties do in PurchasedSubscription and SubscriptionStub.
     */
    private static void addLinkFareTagEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LinkFareTag");
        entityBuilder
                .id(13, 1513177744458976449L)
                .lastPropertyId(3, 4143677751531203768L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 5175242720055117170L)
                .flags(1);
        entityBuilder.property("fareId", 6)
                .id(2, 1591752242714159567L);
        entityBuilder.property("tagId", 6).id(3, 4143677751531203768L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares MenuTile as entity 51, with 15 properties and lastPropertyId 20 matching
     * percentDisplay. No property takes ids 2, 8, 11, 12 or 18, and the listing order differs from
     * the id order.
     */
    private static void addMenuTileEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MenuTile");
        entityBuilder
                .id(51, 4262466814135955445L)
                .lastPropertyId(20, 567393798788701193L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 5119353774204684405L)
                .flags(1);
        entityBuilder.property("position", 5).id(9, 7976430698029341807L);
        entityBuilder.property("isHeader", 1)
                .id(10, 8902218382803948138L);
        entityBuilder.property("tintColor", 5)
                .id(15, 7444229002360277784L);
        entityBuilder.property("canColorize", 1)
                .id(13, 4312363240647555051L);
        entityBuilder.property("actionType", 9)
                .id(14, 5133108909764472996L);
        // id1 to id3 hold ids 3 to 5, while id4 holds 19, so the numbered names do not follow
        // consecutive property ids.
        entityBuilder.property("id1", 6).id(3, 6702665007922845898L);
        entityBuilder.property("id2", 6).id(4, 4575740121369025397L);
        entityBuilder.property("id3", 6).id(5, 6830502894832331973L);
        entityBuilder.property("id4", 6).id(19, 7003217413578584700L);
        entityBuilder.property("name1", 9)
                .id(16, 3618224279738253543L);
        entityBuilder.property("name2", 9)
                .id(17, 4136623460417521637L);
        entityBuilder.property("description", 9)
                .id(6, 1746129164531223127L);
        // bitmap takes code 23, the same code as the other byte-valued properties in this model.
        entityBuilder.property("bitmap", 23).id(7, 5884785050586164224L);
        entityBuilder.property("percentDisplay", 9)
                .id(20, 567393798788701193L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares NewsItemRaw as entity 62, with its id flagged 129. publishDate, startDate and
     * endDate take code 9, not the code 10 used by date properties elsewhere. The ids are listed
     * as 1, 2, 5, 8, 7, 6 and 9, so none take 3 or 4.
     */
    private static void addNewsItemRawEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("NewsItemRaw");
        entityBuilder
                .id(62, 7995489581207298998L)
                .lastPropertyId(9, 7839560531482123946L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 4520482958323469549L)
                .flags(129);
        entityBuilder.property("title", 9).id(2, 6116268860699641899L);
        entityBuilder.property("publishDate", 9)
                .id(5, 9138424659736033238L);
        entityBuilder.property("startDate", 9)
                .id(8, 1831101023311252599L);
        entityBuilder.property("endDate", 9)
                .id(7, 4096463553385689644L);
        entityBuilder.property("description", 9)
                .id(6, 7385726361257601370L);
        entityBuilder.property("status", 9).id(9, 7839560531482123946L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares NfcTag as entity 4, with its id flagged 129 and lastPropertyId 20 matching
     * parentTagId. The 13 properties leave ids 2, 4, 5, 8 to 10 and 12 without a property.
     */
    private static void addNfcTagEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("NfcTag");
        entityBuilder
                .id(4, 5002850536377046979L)
                .lastPropertyId(20, 759748619594930895L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 6945588444434969095L)
                .flags(129);
        entityBuilder.property("uid", 9).id(15, 2136833440526800925L);
        entityBuilder.property("name", 9).id(3, 6150630384903747979L);
        entityBuilder.property("accountId", 6)
                .id(6, 7452120264750499195L);
        entityBuilder.property("type", 9).id(7, 5282648249974719051L);
        entityBuilder.property("alias", 9).id(11, 6146880173274201511L);
        entityBuilder.property("code", 9).id(13, 1202271568142134384L);
        entityBuilder.property("systemBlocked", 1)
                .id(14, 6762311076103999902L);
        entityBuilder.property("userBlocked", 1)
                .id(16, 2052037598232788054L);
        entityBuilder.property("data", 9).id(17, 7819887924887560481L);
        entityBuilder.property("keyHash", 9)
                .id(18, 3470618881306978791L);
        entityBuilder.property("active", 1).id(19, 3443892704241794379L);
        entityBuilder.property("parentTagId", 6)
                .id(20, 759748619594930895L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares ParcelBytes as entity 53, with no entity-level flags call. It holds an id and a
     * single data property of code 23.
     */
    private static void addParcelBytesEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ParcelBytes");
        entityBuilder
                .id(53, 6176417947749187280L)
                .lastPropertyId(2, 120950355125647556L);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 8304223134741098748L)
                .flags(1);
        entityBuilder.property("data", 23).id(2, 120950355125647556L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares PurchasedSubscription as entity 14, with its id flagged 129. Its 17 properties
     * leave ids 4, 5, 9, 14, 15, 17 and 18 without a property, and currency at id 24 supplies the
     * last pair.
     */
    private static void addPurchasedSubscriptionEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("PurchasedSubscription");
        entityBuilder
                .id(14, 1108231854728484016L)
                .lastPropertyId(24, 8722392709412144343L);
        entityBuilder
                .flags(1);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 6102550285823027424L)
                .flags(129);
        entityBuilder.property("fareId", 6)
                .id(2, 4901520667730752225L);
        entityBuilder.property("tagId", 6)
                .id(3, 1769738944308424829L);
        entityBuilder.property("units", 5).id(8, 7692350742290910565L);
        entityBuilder.property("startDate", 10)
                .id(6, 7771470491959117150L);
        entityBuilder.property("activationDate", 10)
                .id(16, 5924591893628869150L);
        entityBuilder.property("expiryDate", 10)
                .id(7, 8564566149855301200L);
        entityBuilder.property("nameLocal", 9)
                .id(10, 4387664029097422811L);
        entityBuilder.property("tagName", 9)
                .id(11, 408420758602244287L);
        entityBuilder.property("status", 5).id(12, 1894078545936829133L);
        entityBuilder.property("purchaseDate", 10)
                .id(13, 4147046547294923137L);
        // The four prepaid properties take ids 19 to 22, with each Value2 listed before its
        // Value1, so the lower id goes to the Value2 of each pair.
        entityBuilder.property("prepaidExpiryValue2", 9)
                .id(19, 5714496556203380796L);
        entityBuilder.property("prepaidExpiryValue1", 9)
                .id(20, 503712622264524400L);
        entityBuilder.property("prepaidActivationValue2", 9)
                .id(21, 765867876564675532L);
        entityBuilder.property("prepaidActivationValue1", 9)
                .id(22, 2964886606247709614L);
        entityBuilder.property("priceCents", 6)
                .id(23, 3078731840657721085L);
        entityBuilder.property("currency", 9)
                .id(24, 8722392709412144343L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares RecentPlace as entity 63, with no entity-level flags call. Ids 1 to 9 are all used,
     * but isFavorite, listed sixth, holds id 9 and so supplies the pair that lastPropertyId
     * repeats.
     */
    private static void addRecentPlaceEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RecentPlace");
        entityBuilder
                .id(63, 2285684910134428200L)
                .lastPropertyId(9, 35184419702869978L);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 7106816707538174546L)
                .flags(1);
        entityBuilder.property("name", 9).id(2, 7993579575264484748L);
        entityBuilder.property("stopId", 6)
                .id(8, 5507131710598868093L);
        entityBuilder.property("lat", 8).id(3, 5628443884564457740L);
        entityBuilder.property("lng", 8).id(4, 3564254322936728198L);
        entityBuilder.property("isFavorite", 1)
                .id(9, 35184419702869978L);
        entityBuilder.property("isHome", 1).id(5, 1505772352008134908L);
        entityBuilder.property("isWork", 1).id(6, 3954040521343391783L);
        entityBuilder.property("created", 10)
                .id(7, 7221467488667071776L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares RouteDto as entity 20, with no entity-level flags call and its id flagged 129. Its
     * properties hold ids 1 to 3, while lastPropertyId is 4 with uid 3157784023483739883L, a pair
     * no property in this entity carries.
     */
    private static void addRouteDtoEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RouteDto");
        entityBuilder
                .id(20, 4728131883621308419L)
                .lastPropertyId(4, 3157784023483739883L);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 2676256580306546596L)
                .flags(129);
        entityBuilder.property("name", 9).id(2, 8857508753056263766L);
        entityBuilder.property("transportType", 9)
                .id(3, 2253640855209364012L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

    /**
     * Declares RouteDtoFav as entity 42, with no entity-level flags call. routeId takes code 6,
     * the same code as RouteDto's id, and holds the last property pair.
     */
    private static void addRouteDtoFavEntity(ModelBuilder modelBuilder) {
        /* --- EntityInfo Start --- */
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RouteDtoFav");
        entityBuilder
                .id(42, 8893124949140427902L)
                .lastPropertyId(2, 8925712926094950631L);
        /* --- Property Start --- */
        entityBuilder.property("id", 6)
                .id(1, 5534483693508033574L)
                .flags(1);
        entityBuilder.property("routeId", 6)
                .id(2, 8925712926094950631L);
        /* --- Property End --- */
        entityBuilder.entityDone();
        /* --- EntityInfo End --- */
    }

}
