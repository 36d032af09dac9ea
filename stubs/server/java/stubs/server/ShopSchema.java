// The stand-in shop backend: the Storefront GraphQL schema subset that the app's data layer sends,
// and the recommendations (recos) schema of RelatedProducts.kt, run with graphql-java over ShopState.
package stubs.server;

import graphql.GraphQL;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLSchema;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeDefinitionRegistry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static graphql.schema.idl.TypeRuntimeWiring.newTypeWiring;

final class ShopSchema {

    static final String STOREFRONT_SDL = String.join("\n",
            "interface Node { id: ID! }",
            "enum ProductSortKeys { TITLE PRODUCT_TYPE VENDOR UPDATED_AT CREATED_AT BEST_SELLING PRICE ID RELEVANCE }",
            "enum ProductCollectionSortKeys { TITLE PRICE BEST_SELLING CREATED ID MANUAL COLLECTION_DEFAULT RELEVANCE }",
            "type Query {",
            "  shop: Shop!",
            "  collections(first: Int, after: String): CollectionConnection!",
            "  collection(id: ID, handle: String): Collection",
            "  products(first: Int, after: String, query: String, sortKey: ProductSortKeys, reverse: Boolean): ProductConnection!",
            "  product(id: ID, handle: String): Product",
            "  nodes(ids: [ID!]!): [Node]!",
            "  productRecommendations(productId: ID!): [Product!]",
            "  customer(customerAccessToken: String!): Customer",
            "  pages(first: Int, after: String): PageConnection!",
            "  cart(id: ID!): Cart",
            "}",
            "type Mutation {",
            "  customerAccessTokenCreate(input: CustomerAccessTokenCreateInput!): CustomerAccessTokenCreatePayload",
            "  customerCreate(input: CustomerCreateInput!): CustomerCreatePayload",
            "  cartCreate(input: CartInput): CartCreatePayload",
            "  cartDiscountCodesUpdate(cartId: ID!, discountCodes: [String!]): CartDiscountCodesUpdatePayload",
            "  cartGiftCardCodesUpdate(cartId: ID!, giftCardCodes: [String!]!): CartGiftCardCodesUpdatePayload",
            "  cartGiftCardCodesRemove(cartId: ID!, appliedGiftCardIds: [ID!]!): CartGiftCardCodesUpdatePayload",
            "}",
            "input AttributeInput { key: String! value: String! }",
            "input CartLineInput { merchandiseId: ID! quantity: Int attributes: [AttributeInput!] sellingPlanId: ID }",
            "input CartBuyerIdentityInput { email: String customerAccessToken: String countryCode: CountryCode }",
            "input CartInput { lines: [CartLineInput!] attributes: [AttributeInput!] note: String buyerIdentity: CartBuyerIdentityInput }",
            "type Attribute { key: String! value: String }",
            "type CartCost { subtotalAmount: MoneyV2! totalAmount: MoneyV2! totalTaxAmount: MoneyV2 }",
            "type CartLineCost { totalAmount: MoneyV2! amountPerQuantity: MoneyV2! }",
            "type CartLine { id: ID! quantity: Int! merchandise: ProductVariant! cost: CartLineCost! attributes: [Attribute!]! }",
            "type CartLineConnection { nodes: [CartLine!]! }",
            "type CartBuyerIdentity { email: String customer: Customer }",
            "type Cart { id: ID! checkoutUrl: String! totalQuantity: Int! lines(first: Int): CartLineConnection! cost: CartCost!",
            "  attributes: [Attribute!]! note: String buyerIdentity: CartBuyerIdentity",
            "  discountCodes: [CartDiscountCode!]! discountAllocations: [CartDiscountAllocation!]! appliedGiftCards: [AppliedGiftCard!]! }",
            "type CartDiscountCode { code: String! applicable: Boolean! }",
            "type CartDiscountAllocation { code: String discountedAmount: MoneyV2! }",
            "type AppliedGiftCard { id: ID! lastCharacters: String! amountUsed: MoneyV2! balance: MoneyV2! }",
            "type CartDiscountCodesUpdatePayload { cart: Cart userErrors: [CartUserError!]! }",
            "type CartGiftCardCodesUpdatePayload { cart: Cart userErrors: [CartUserError!]! }",
            "type CartUserError { code: String field: [String!] message: String! }",
            "type CartCreatePayload { cart: Cart userErrors: [CartUserError!]! }",
            "type Shop { name: String! moneyFormat: String primaryDomain: Domain! paymentSettings: PaymentSettings!",
            "  privacyPolicy: ShopPolicy refundPolicy: ShopPolicy shippingPolicy: ShopPolicy termsOfService: ShopPolicy }",
            "type ShopPolicy { id: ID! handle: String! title: String! body: String! url: String! }",
            "type Page { id: ID! handle: String! title: String! body: String! onlineStoreUrl: String }",
            "type PageEdge { cursor: String! node: Page! }",
            "type PageConnection { edges: [PageEdge!]! nodes: [Page!]! pageInfo: PageInfo! }",
            "type Domain { host: String! url: String! }",
            "type PaymentSettings { currencyCode: String! }",
            "type PageInfo { hasNextPage: Boolean! hasPreviousPage: Boolean! endCursor: String }",
            "type Image { id: ID url: String! altText: String }",
            "type ImageEdge { cursor: String! node: Image! }",
            "type ImageConnection { edges: [ImageEdge!]! nodes: [Image!]! pageInfo: PageInfo! }",
            "type MoneyV2 { amount: String! currencyCode: String! }",
            "type ProductPriceRange { minVariantPrice: MoneyV2! maxVariantPrice: MoneyV2! }",
            "type SelectedOption { name: String! value: String! }",
            "type ProductOption { id: ID! name: String! values: [String!]! }",
            "type ProductVariant implements Node { id: ID! title: String! sku: String barcode: String price: MoneyV2!",
            "  compareAtPrice: MoneyV2 availableForSale: Boolean! quantityAvailable: Int selectedOptions: [SelectedOption!]!",
            "  image: Image product: Product! }",
            "type ProductVariantEdge { cursor: String! node: ProductVariant! }",
            "type ProductVariantConnection { edges: [ProductVariantEdge!]! nodes: [ProductVariant!]! pageInfo: PageInfo! }",
            "type Product implements Node { id: ID! handle: String! title: String! description: String! descriptionHtml: String!",
            "  productType: String! vendor: String! tags: [String!]! createdAt: String onlineStoreUrl: String",
            "  availableForSale: Boolean! totalInventory: Int options(first: Int): [ProductOption!]!",
            "  featuredImage: Image images(first: Int, after: String): ImageConnection!",
            "  variants(first: Int, after: String): ProductVariantConnection! priceRange: ProductPriceRange!",
            "  compareAtPriceRange: ProductPriceRange! }",
            "type ProductEdge { cursor: String! node: Product! }",
            "type ProductConnection { edges: [ProductEdge!]! nodes: [Product!]! pageInfo: PageInfo! }",
            "type Collection implements Node { id: ID! handle: String! title: String! description: String! image: Image",
            "  products(first: Int, after: String, sortKey: ProductCollectionSortKeys, reverse: Boolean): ProductConnection! }",
            "type CollectionEdge { cursor: String! node: Collection! }",
            "type CollectionConnection { edges: [CollectionEdge!]! nodes: [Collection!]! pageInfo: PageInfo! }",
            "type MailingAddress { id: ID address1: String city: String country: String zip: String firstName: String lastName: String }",
            "type Customer { id: ID! email: String firstName: String lastName: String displayName: String! phone: String",
            "  tags: [String!]! defaultAddress: MailingAddress",
            "  orders(first: Int, after: String, reverse: Boolean): OrderConnection! }",
            "type OrderLineItem { title: String! quantity: Int! variant: ProductVariant originalTotalPrice: MoneyV2! }",
            "type OrderLineItemConnection { nodes: [OrderLineItem!]! }",
            "type Order implements Node { id: ID! name: String! orderNumber: Int! processedAt: String! currencyCode: String! totalPrice: MoneyV2!",
            "  financialStatus: String fulfillmentStatus: String! lineItems(first: Int): OrderLineItemConnection! }",
            "type OrderEdge { cursor: String! node: Order! }",
            "type OrderConnection { edges: [OrderEdge!]! nodes: [Order!]! pageInfo: PageInfo! }",
            "type CustomerAccessToken { accessToken: String! expiresAt: String! }",
            "type CustomerUserError { code: String field: [String!] message: String! }",
            "input CustomerAccessTokenCreateInput { email: String! password: String! }",
            "type CustomerAccessTokenCreatePayload { customerAccessToken: CustomerAccessToken customerUserErrors: [CustomerUserError!]! }",
            "input CustomerCreateInput { email: String! password: String! firstName: String lastName: String phone: String acceptsMarketing: Boolean }",
            "type CustomerCreatePayload { customer: Customer customerUserErrors: [CustomerUserError!]! }");

    /** The native checkout on the cart (SinglePageCheckoutActivity): delivery address, delivery options, card payment. */
    static final String CHECKOUT_SDL = String.join("\n",
            "extend type Mutation {",
            "  cartBuyerIdentityUpdate(cartId: ID!, buyerIdentity: CartBuyerIdentityUpdateInput!): CartBuyerIdentityUpdatePayload",
            "  cartSelectedDeliveryOptionsUpdate(cartId: ID!, selectedDeliveryOptions: [CartSelectedDeliveryOptionInput!]!): CartSelectedDeliveryOptionsUpdatePayload",
            "  cartCompleteWithCreditCard(cartId: ID!, payment: CreditCardPaymentInput!): CartCompleteWithCreditCardPayload",
            "}",
            "input MailingAddressInput { address1: String address2: String city: String company: String country: String",
            "  firstName: String lastName: String phone: String province: String zip: String }",
            "input DeliveryAddressInput { deliveryAddress: MailingAddressInput }",
            "input CartBuyerIdentityUpdateInput { email: String customerAccessToken: String deliveryAddressPreferences: [DeliveryAddressInput!] }",
            "input CartSelectedDeliveryOptionInput { deliveryGroupId: ID! deliveryOptionHandle: String! }",
            "input CreditCardPaymentInput { amount: String! idempotencyKey: String! vaultId: String! }",
            "type CartDeliveryAddress { address1: String address2: String city: String company: String country: String",
            "  firstName: String lastName: String phone: String province: String zip: String }",
            "type CartDeliveryOption { handle: String! title: String estimatedCost: MoneyV2! }",
            "type CartDeliveryGroup { id: ID! deliveryOptions: [CartDeliveryOption!]! selectedDeliveryOption: CartDeliveryOption }",
            "type CartDeliveryGroupConnection { nodes: [CartDeliveryGroup!]! }",
            "extend type Cart { deliveryAddress: CartDeliveryAddress deliveryGroups(first: Int): CartDeliveryGroupConnection!",
            "  order: Order }",
            "type CartBuyerIdentityUpdatePayload { cart: Cart userErrors: [CartUserError!]! }",
            "type CartSelectedDeliveryOptionsUpdatePayload { cart: Cart userErrors: [CartUserError!]! }",
            "type Payment { id: ID! amountV2: MoneyV2! ready: Boolean! errorMessage: String idempotencyKey: String }",
            "extend type Order { payment: Payment }",
            "type CartCompleteWithCreditCardPayload { order: Order payment: Payment userErrors: [CartUserError!]! }");

    /** The customer-account mutations (LoginActivity, ProfileFragment): extends the Storefront schema. */
    static final String ACCOUNT_SDL = String.join("\n",
            "extend type Mutation {",
            "  customerUpdate(customerAccessToken: String!, customer: CustomerUpdateInput!): CustomerUpdatePayload",
            "  customerAccessTokenCreateWithMultipass(multipassToken: String!): CustomerAccessTokenCreateWithMultipassPayload",
            "}",
            "input CustomerUpdateInput { firstName: String lastName: String email: String phone: String password: String acceptsMarketing: Boolean }",
            "type CustomerUpdatePayload { customer: Customer customerAccessToken: CustomerAccessToken customerUserErrors: [CustomerUserError!]! }",
            "type CustomerAccessTokenCreateWithMultipassPayload { customerAccessToken: CustomerAccessToken customerUserErrors: [CustomerUserError!]! }");

    /** The customer's address book (AddressSelectionDialog from the profile): extends the Storefront schema. */
    static final String ADDRESS_SDL = String.join("\n",
            "extend type Mutation {",
            "  customerAddressCreate(customerAccessToken: String!, address: MailingAddressInput!): CustomerAddressCreatePayload",
            "  customerAddressUpdate(customerAccessToken: String!, id: ID!, address: MailingAddressInput!): CustomerAddressUpdatePayload",
            "  customerAddressDelete(customerAccessToken: String!, id: ID!): CustomerAddressDeletePayload",
            "}",
            "extend type MailingAddress { address2: String company: String phone: String province: String }",
            "type MailingAddressEdge { cursor: String! node: MailingAddress! }",
            "type MailingAddressConnection { edges: [MailingAddressEdge!]! nodes: [MailingAddress!]! pageInfo: PageInfo! }",
            "extend type Customer { addresses(first: Int, after: String): MailingAddressConnection! }",
            "type CustomerAddressCreatePayload { customerAddress: MailingAddress customerUserErrors: [CustomerUserError!]! }",
            "type CustomerAddressUpdatePayload { customerAddress: MailingAddress customerUserErrors: [CustomerUserError!]! }",
            "type CustomerAddressDeletePayload { deletedCustomerAddressId: String customerUserErrors: [CustomerUserError!]! }");

    static final String RECOS_SDL = String.join("\n",
            "enum ImageVersion { VERSION_7_200_200 }",
            "enum Relationship { VIEWED_TOGETHER BOUGHT_TOGETHER }",
            "enum RecoSort { BUYS VIEWS }",
            "input RecoParams { minProducts: Int maxProducts: Int }",
            "type Query { recos(preview: Boolean, image: ImageVersion): Recos }",
            "type Recos {",
            "  related(relationship: Relationship, productIds: [String!], params: RecoParams): RecoResult",
            "  toplist(hours: Int, sort: RecoSort, params: RecoParams): RecoResult",
            "  random(params: RecoParams): RecoResult",
            "}",
            "type RecoResult { primary: [RecoProduct!]! }",
            "type RecoProduct { name: String! productId: String! price: Float listPrice: Float imageUrl: String }");

    private ShopSchema() {
    }

    static GraphQL storefront(ShopState state, java.util.function.Supplier<String> baseUrl) {
        // CountryCode is wired as a plain String scalar, so any text passes where Storefront
        // accepts only its CountryCode enum values. Cart.lines, Cart.deliveryGroups and
        // Order.lineItems below return every item and ignore their first argument, while
        // Storefront returns at most first. availableForSale on variants and products here is
        // simply stock above zero; Storefront also reports true when inventory is not tracked or
        // overselling is allowed.
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
                .scalar(graphql.schema.GraphQLScalarType.newScalar().name("CountryCode")
                        .coercing(graphql.Scalars.GraphQLString.getCoercing()).build())
                .type(newTypeWiring("Query")
                        .dataFetcher("shop", env -> state.shop())
                        .dataFetcher("collections", env -> page(state.collections(), env))
                        .dataFetcher("collection", env -> byIdOrHandle(state.collections(), env))
                        .dataFetcher("products", env -> page(sorted(state, state.search(env.getArgument("query")),
                                env.getArgument("sortKey"), env.getArgument("reverse")), env))
                        .dataFetcher("product", env -> byIdOrHandle(state.products(), env))
                        .dataFetcher("nodes", env -> {
                            List<Object> out = new ArrayList<>();
                            for (String id : env.<List<String>>getArgument("ids")) {
                                out.add(state.node(id));
                            }
                            return out;
                        })
                        .dataFetcher("productRecommendations", env -> state.related(env.getArgument("productId"), 10))
                        .dataFetcher("customer", env -> state.customerByToken(env.getArgument("customerAccessToken")))
                        .dataFetcher("pages", env -> page(ShopState.list(state.shop().get("pages")), env))
                        .dataFetcher("cart", env -> state.cart(env.getArgument("id")))
                        .dataFetcher("localization", env -> {
                            // the shop's own country in its currency, then its markets' countries
                            Object home = state.shop().get("shipsFromCode");
                            List<Map<String, Object>> countries = new ArrayList<>();
                            // When the shop has no shipsFromCode, the first country is a fixed US
                            // in the shop's currency, and the rest come from the stored markets as
                            // they are. Storefront answers from the shop's configured markets and
                            // has no such default.
                            countries.add(map("isoCode", home == null ? "US" : home, "currency", map("isoCode", state.currency())));
                            for (Map<String, Object> market : ShopState.list(state.shop().get("markets"))) {
                                countries.add(map("isoCode", market.get("country"), "currency", map("isoCode", market.get("currency"))));
                            }
                            return map("availableCountries", countries);
                        }))
                .type(newTypeWiring("Mutation")
                        .dataFetcher("customerAccessTokenCreate", env -> {
                            Map<String, Object> input = env.getArgument("input");
                            return state.createAccessToken((String) input.get("email"), (String) input.get("password"));
                        })
                        .dataFetcher("customerCreate", env -> state.createCustomer(env.getArgument("input")))
                        .dataFetcher("cartCreate", env -> state.createCart(env.getArgument("input"), baseUrl.get()))
                        .dataFetcher("cartDiscountCodesUpdate", env -> state.updateDiscountCodes(env.getArgument("cartId"),
                                env.getArgument("discountCodes")))
                        .dataFetcher("cartGiftCardCodesUpdate", env -> state.updateGiftCards(env.getArgument("cartId"),
                                env.getArgument("giftCardCodes")))
                        .dataFetcher("cartGiftCardCodesRemove", env -> state.removeGiftCards(env.getArgument("cartId"),
                                env.getArgument("appliedGiftCardIds"))))
                .type(newTypeWiring("Cart")
                        .dataFetcher("lines", env -> map("nodes", source(env).get("lines"))))
                .type(newTypeWiring("Node").typeResolver(env -> {
                    Map<String, Object> node = env.getObject();
                    String id = (String) node.get("id");
                    String type = id.substring("gid://shopify/".length(), id.lastIndexOf('/'));
                    return env.getSchema().getObjectType(type);
                }))
                .type(newTypeWiring("Shop")
                        .dataFetcher("primaryDomain", env -> {
                            String host = (String) state.shop().get("primaryDomain");
                            return map("host", host, "url", "https://" + host);
                        })
                        .dataFetcher("paymentSettings", env -> map("currencyCode", state.currency()))
                        .dataFetcher("privacyPolicy", env -> state.policy("privacy-policy"))
                        .dataFetcher("refundPolicy", env -> state.policy("refund-policy"))
                        .dataFetcher("shippingPolicy", env -> state.policy("shipping-policy"))
                        .dataFetcher("termsOfService", env -> state.policy("terms-of-service")))
                .type(newTypeWiring("ShopPolicy")
                        .dataFetcher("url", env -> "https://" + state.shop().get("primaryDomain") + "/policies/" + source(env).get("handle")))
                .type(newTypeWiring("Page")
                        .dataFetcher("onlineStoreUrl", env -> "https://" + state.shop().get("primaryDomain") + "/pages/" + source(env).get("handle")))
                .type(newTypeWiring("ProductVariant")
                        .dataFetcher("price", env -> state.money(source(env).get("price"), country(env)))
                        .dataFetcher("compareAtPrice", env -> state.money(source(env).get("compareAtPrice"), country(env)))
                        .dataFetcher("availableForSale", env -> ShopState.stock(source(env)) > 0)
                        .dataFetcher("quantityAvailable", env -> ShopState.stock(source(env)))
                        .dataFetcher("product", env -> state.productOfVariant((String) source(env).get("id"))))
                .type(newTypeWiring("Product")
                        .dataFetcher("description", env -> ((String) source(env).get("descriptionHtml")).replaceAll("<[^>]*>", ""))
                        .dataFetcher("onlineStoreUrl", env -> "https://" + state.shop().get("primaryDomain") + "/products/" + source(env).get("handle"))
                        .dataFetcher("availableForSale", env -> ShopState.totalInventory(source(env)) > 0)
                        .dataFetcher("totalInventory", env -> ShopState.totalInventory(source(env)))
                        .dataFetcher("options", env -> {
                            List<Map<String, Object>> options = ShopState.list(source(env).get("options"));
                            List<Map<String, Object>> out = new ArrayList<>();
                            for (int i = 0; i < options.size(); i++) {
                                Map<String, Object> option = new LinkedHashMap<>(options.get(i));
                                option.put("id", source(env).get("id") + "/option/" + i);
                                out.add(option);
                            }
                            Integer first = env.getArgument("first");
                            return first == null ? out : out.subList(0, Math.min(first, out.size()));
                        })
                        .dataFetcher("featuredImage", env -> {
                            List<Map<String, Object>> images = ShopState.list(source(env).get("images"));
                            return images.isEmpty() ? null : images.get(0);
                        })
                        .dataFetcher("images", env -> page(ShopState.list(source(env).get("images")), env))
                        .dataFetcher("variants", env -> page(ShopState.list(source(env).get("variants")), env))
                        .dataFetcher("priceRange", env -> state.priceRange(source(env), "price", country(env)))
                        .dataFetcher("compareAtPriceRange", env -> state.priceRange(source(env), "compareAtPrice", country(env))))
                .type(newTypeWiring("Collection")
                        .dataFetcher("products", env -> page(sorted(state, state.productsOf(source(env)),
                                env.getArgument("sortKey"), env.getArgument("reverse")), env)))
                .type(newTypeWiring("Customer")
                        .dataFetcher("displayName", env -> (source(env).get("firstName") + " " + source(env).get("lastName")).trim())
                        .dataFetcher("orders", env -> {
                            List<Map<String, Object>> orders = state.ordersOf((String) source(env).get("id"));
                            if (Boolean.TRUE.equals(env.getArgument("reverse"))) {
                                java.util.Collections.reverse(orders);
                            }
                            return page(orders, env);
                        }))
                .type(newTypeWiring("Order")
                        .dataFetcher("totalPrice", env -> state.money(source(env).get("total")))
                        .dataFetcher("lineItems", env -> map("nodes", source(env).get("lines"))))
                .type(newTypeWiring("OrderLineItem")
                        .dataFetcher("originalTotalPrice", env -> state.money(source(env).get("total"))))
                .type(newTypeWiring("Mutation")
                        .dataFetcher("cartBuyerIdentityUpdate", env -> state.updateBuyerIdentity(env.getArgument("cartId"),
                                env.getArgument("buyerIdentity")))
                        .dataFetcher("cartSelectedDeliveryOptionsUpdate", env -> state.selectDeliveryOptions(
                                env.getArgument("cartId"), env.getArgument("selectedDeliveryOptions")))
                        .dataFetcher("cartCompleteWithCreditCard", env -> state.completeWithCreditCard(env.getArgument("cartId"),
                                env.getArgument("payment"))))
                .type(newTypeWiring("Cart")
                        .dataFetcher("deliveryGroups", env -> map("nodes", state.deliveryGroups(source(env)))))
                .type(newTypeWiring("Mutation")
                        .dataFetcher("customerUpdate", env -> state.updateCustomer(env.getArgument("customerAccessToken"),
                                env.getArgument("customer")))
                        .dataFetcher("customerAccessTokenCreateWithMultipass",
                                env -> state.createAccessTokenWithMultipass(env.getArgument("multipassToken")))
                        .dataFetcher("customerRecover", env -> state.recoverCustomer(env.getArgument("email"))))
                .type(newTypeWiring("Customer")
                        .dataFetcher("defaultAddress", env -> state.defaultAddress(source(env)))
                        .dataFetcher("addresses", env -> page(state.addressesOf(source(env)), env)))
                .type(newTypeWiring("Mutation")
                        .dataFetcher("customerAddressCreate", env -> state.saveAddress(env.getArgument("customerAccessToken"),
                                null, env.getArgument("address")))
                        .dataFetcher("customerAddressUpdate", env -> state.saveAddress(env.getArgument("customerAccessToken"),
                                env.getArgument("id"), env.getArgument("address")))
                        .dataFetcher("customerAddressDelete", env -> state.deleteAddress(env.getArgument("customerAccessToken"),
                                env.getArgument("id"))))
                .type(newTypeWiring("Product")
                        .dataFetcher("requiresSellingPlan", env -> Boolean.TRUE.equals(source(env).get("requiresSellingPlan"))))
                .type(newTypeWiring("Product")
                        .dataFetcher("metafields", env -> {
                            // one answer per identifier, in order: the product's metafield or null
                            List<Map<String, Object>> out = new ArrayList<>();
                            for (Map<String, Object> identifier : env.<List<Map<String, Object>>>getArgument("identifiers")) {
                                Map<String, Object> found = null;
                                for (Map<String, Object> metafield : ShopState.list(source(env).get("metafields"))) {
                                    if (metafield.get("key").equals(identifier.get("key"))
                                            && java.util.Objects.equals(metafield.get("namespace"), identifier.get("namespace"))) {
                                        found = metafield;
                                    }
                                }
                                out.add(found);
                            }
                            return out;
                        }))
                .type(newTypeWiring("ProductVariant")
                        .dataFetcher("sellingPlanAllocations", env -> page(state.sellingPlanAllocations(source(env)), env)))
                .type(newTypeWiring("SellingPlanAllocation")
                        .dataFetcher("priceAdjustments", env -> state.sellingPlanPrices(source(env))))
                .type(newTypeWiring("SellingPlanPriceAdjustmentValue").typeResolver(env -> {
                    Map<String, Object> value = env.getObject();
                    return env.getSchema().getObjectType(value.containsKey("adjustmentPercentage") ? "SellingPlanPercentagePriceAdjustment"
                            : value.containsKey("adjustmentAmount") ? "SellingPlanFixedAmountPriceAdjustment" : "SellingPlanFixedPriceAdjustment");
                }))
                .type(newTypeWiring("SellingPlanFixedAmountPriceAdjustment")
                        .dataFetcher("adjustmentAmount", env -> state.money(source(env).get("adjustmentAmount"))))
                .type(newTypeWiring("SellingPlanFixedPriceAdjustment")
                        .dataFetcher("price", env -> state.money(source(env).get("price"))))
                .type(newTypeWiring("SellingPlanPercentagePriceAdjustment")
                        .dataFetcher("adjustmentPercentage", env -> ((Number) source(env).get("adjustmentPercentage")).intValue()))
                .build();
        return build(STOREFRONT_SDL + "\n" + ACCOUNT_SDL + "\n" + CHECKOUT_SDL + "\n" + RECOVER_SDL + "\n" + ADDRESS_SDL
                + "\n" + SELLING_PLAN_SDL + "\n" + METAFIELD_SDL + "\n" + CONTEXT_SDL, wiring);
    }

    static GraphQL recos(ShopState state) {
        DataFetcher<Object> toplist = env -> result(state.toplist(max(env)));
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
                .type(newTypeWiring("Query").dataFetcher("recos", env -> map()))
                .type(newTypeWiring("Recos")
                        .dataFetcher("related", env -> {
                            List<String> ids = env.getArgument("productIds");
                            List<Map<String, Object>> out = new ArrayList<>();
                            if (ids != null && !ids.isEmpty()) {
                                out = state.related(ids.get(0), max(env));
                            }
                            return result(out);
                        })
                        .dataFetcher("toplist", toplist)
                        .dataFetcher("random", env -> result(state.random(max(env)))))
                .type(newTypeWiring("RecoProduct")
                        .dataFetcher("name", env -> source(env).get("title"))
                        .dataFetcher("productId", env -> source(env).get("id"))
                        .dataFetcher("price", env -> state.lowest(source(env), "price"))
                        .dataFetcher("listPrice", env -> {
                            Double compareAt = state.lowest(source(env), "compareAtPrice");
                            return compareAt != null ? compareAt : state.lowest(source(env), "price");
                        })
                        .dataFetcher("imageUrl", env -> {
                            List<Map<String, Object>> images = ShopState.list(source(env).get("images"));
                            return images.isEmpty() ? null
                                    : ((String) images.get(0).get("url")).replace(".jpg", "_200x200_crop_center.jpg");
                        }))
                .build();
        return build(RECOS_SDL, wiring);
    }

    private static GraphQL build(String sdl, RuntimeWiring wiring) {
        TypeDefinitionRegistry registry = new SchemaParser().parse(sdl);
        GraphQLSchema schema = new SchemaGenerator().makeExecutableSchema(registry, wiring);
        return GraphQL.newGraphQL(schema).build();
    }

    /** The buyer's country that the operation's @inContext directive names (a value or a variable), or null. */
    private static String country(DataFetchingEnvironment env) {
        // Only the country argument of @inContext is read, and only from the operation itself;
        // Storefront's directive also takes a language, which this schema neither declares nor
        // uses. A variable that the request does not supply gives null, the same as no directive.
        for (graphql.language.Directive directive : env.getOperationDefinition().getDirectives("inContext")) {
            graphql.language.Argument argument = directive.getArgument("country");
            Object value = argument == null ? null : argument.getValue();
            if (value instanceof graphql.language.VariableReference) {
                return (String) env.getVariables().get(((graphql.language.VariableReference) value).getName());
            }
            if (value instanceof graphql.language.StringValue) {
                return ((graphql.language.StringValue) value).getValue();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> source(DataFetchingEnvironment env) {
        return (Map<String, Object>) env.getSource();
    }

    private static int max(DataFetchingEnvironment env) {
        Map<String, Object> params = env.getArgument("params");
        Object max = params == null ? null : params.get("maxProducts");
        return max == null ? 10 : (Integer) max;
    }

    private static Map<String, Object> result(List<Map<String, Object>> products) {
        return map("primary", products);
    }

    private static Map<String, Object> byIdOrHandle(List<Map<String, Object>> all, DataFetchingEnvironment env) {
        String id = env.getArgument("id");
        String handle = env.getArgument("handle");
        for (Map<String, Object> item : all) {
            if ((id != null && id.equals(item.get("id"))) || (handle != null && handle.equals(item.get("handle")))) {
                return item;
            }
        }
        return null;
    }

    /** Sorts products by a Storefront sort key; MANUAL, COLLECTION_DEFAULT, RELEVANCE keep the stored order. */
    static List<Map<String, Object>> sorted(ShopState state, List<Map<String, Object>> products, Object sortKey, Object reverse) {
        // ID and UPDATED_AT are in ProductSortKeys too, yet they fall to the default case and keep
        // the stored order here, where Storefront sorts by them. reverse then flips whatever order
        // results, stored or sorted.
        List<Map<String, Object>> out = new ArrayList<>(products);
        Comparator<Map<String, Object>> order = null;
        String key = sortKey == null ? "" : sortKey.toString();
        switch (key) {
            case "TITLE":
                order = Comparator.comparing(p -> ((String) p.get("title")).toLowerCase(Locale.ROOT));
                break;
            case "PRICE":
                order = Comparator.comparing(p -> ShopState.minPrice(p));
                break;
            case "CREATED":
            case "CREATED_AT":
                order = Comparator.comparing(p -> (String) p.get("createdAt"));
                break;
            case "PRODUCT_TYPE":
                order = Comparator.comparing(p -> (String) p.get("productType"));
                break;
            case "BEST_SELLING":
                order = Comparator.comparing(p -> -state.soldCount((String) p.get("id")));
                break;
            case "VENDOR":
                order = Comparator.comparing(p -> (String) p.get("vendor"));
                break;
            default:
                break;
        }
        if (order != null) {
            out.sort(order);
        }
        if (Boolean.TRUE.equals(reverse)) {
            java.util.Collections.reverse(out);
        }
        return out;
    }

    /** A Relay connection page of `all`: `first` items after the opaque cursor `after`. */
    static Map<String, Object> page(List<? extends Map<String, Object>> all, DataFetchingEnvironment env) {
        // Storefront rejects a connection field given neither first nor last and caps first at
        // 250. Here a missing first returns everything from the start onwards, and first has no
        // ceiling. Cursors are only list positions, so a cursor taken before the list changes can
        // skip or repeat items on the next page.
        Integer first = env.getArgument("first");
        String after = env.getArgument("after");
        int start = after == null ? 0 : decodeCursor(after) + 1;
        int end = first == null ? all.size() : Math.min(all.size(), start + first);
        List<Map<String, Object>> edges = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (int i = start; i < end; i++) {
            edges.add(map("cursor", cursor(i), "node", all.get(i)));
            nodes.add(all.get(i));
        }
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("hasNextPage", end < all.size());
        pageInfo.put("hasPreviousPage", start > 0);
        pageInfo.put("endCursor", end > start ? cursor(end - 1) : null);
        Map<String, Object> connection = new LinkedHashMap<>();
        connection.put("edges", edges);
        connection.put("nodes", nodes);
        connection.put("pageInfo", pageInfo);
        return connection;
    }

    /** A mutable map of key, value pairs (Gson can serialize it, unlike Map.of). */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            out.put((String) pairs[i], pairs[i + 1]);
        }
        return out;
    }

    private static String cursor(int index) {
        // The cursor is the base64 of the text cursor: followed by the index, so index 4 encodes
        // cursor:4. Storefront's cursors are opaque and tied to the item rather than to a position
        // in the list.
        return Base64.getEncoder().encodeToString(("cursor:" + index).getBytes(StandardCharsets.UTF_8));
    }

    private static int decodeCursor(String cursor) {
        String text = new String(Base64.getDecoder().decode(cursor), StandardCharsets.UTF_8);
        return Integer.parseInt(text.substring("cursor:".length()));
    }

    /** The forgot-password mutation (ForgotPasswordActivity): extends the Storefront schema. */
    static final String RECOVER_SDL = String.join("\n",
            "extend type Mutation { customerRecover(email: String!): CustomerRecoverPayload }",
            "type CustomerRecoverPayload { customerUserErrors: [CustomerUserError!]! }");

    /** Selling plans (subscriptions) of products and their variants' prices on each plan (the product page). */
    static final String SELLING_PLAN_SDL = String.join("\n",
            "extend type Product { requiresSellingPlan: Boolean! }",
            "extend type ProductVariant { sellingPlanAllocations(first: Int, after: String): SellingPlanAllocationConnection! }",
            "type SellingPlanAllocationEdge { cursor: String! node: SellingPlanAllocation! }",
            "type SellingPlanAllocationConnection { edges: [SellingPlanAllocationEdge!]! nodes: [SellingPlanAllocation!]! pageInfo: PageInfo! }",
            "type SellingPlanAllocation { sellingPlan: SellingPlan! priceAdjustments: [SellingPlanAllocationPriceAdjustment!]! }",
            "type SellingPlanAllocationPriceAdjustment { price: MoneyV2! compareAtPrice: MoneyV2! }",
            "type SellingPlan { id: ID! name: String! options: [SellingPlanOption!]! priceAdjustments: [SellingPlanPriceAdjustment!]! }",
            "type SellingPlanOption { name: String value: String }",
            "type SellingPlanPriceAdjustment { adjustmentValue: SellingPlanPriceAdjustmentValue! }",
            "union SellingPlanPriceAdjustmentValue = SellingPlanFixedAmountPriceAdjustment | SellingPlanFixedPriceAdjustment"
                    + " | SellingPlanPercentagePriceAdjustment",
            "type SellingPlanFixedAmountPriceAdjustment { adjustmentAmount: MoneyV2! }",
            "type SellingPlanFixedPriceAdjustment { price: MoneyV2! }",
            "type SellingPlanPercentagePriceAdjustment { adjustmentPercentage: Int! }");

    /**
     * The buyer's context (Storefront's @inContext(country:)): prices answer in the currency of the
     * country's market; localization lists the countries the shop sells to and their currencies.
     */
    static final String CONTEXT_SDL = String.join("\n",
            "scalar CountryCode",
            "directive @inContext(country: CountryCode) on QUERY | MUTATION",
            "type Currency { isoCode: String! }",
            "type Country { isoCode: CountryCode! currency: Currency! }",
            "type Localization { availableCountries: [Country!]! }",
            "extend type Query { localization: Localization! }");

    /** Product metafields by namespace and key (the product page's promo sections). */
    static final String METAFIELD_SDL = String.join("\n",
            "input HasMetafieldsIdentifier { namespace: String key: String! }",
            "type Metafield { namespace: String! key: String! value: String! }",
            "extend type Product { metafields(identifiers: [HasMetafieldsIdentifier!]!): [Metafield]! }");
}
