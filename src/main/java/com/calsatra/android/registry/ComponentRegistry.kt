/*
 * Collects a large set of component holders in one object and hands them out through public
 * members. Private fields use one of four generic types, the util Lazy, the jm Lazy aliased as
 * JmLazy, the common Lazy aliased as CommonLazy, and k, and each kind of field has its own block
 * of declarations. A separate block of public properties uses Kotlin's lazy delegate to create one
 * Holder object per property on first read, passing this registry to its constructor. Accessor
 * functions return either a stored field or one of those delegated properties, unchanged. Every
 * member is a val or a function that only reads one, so nothing is reassigned after construction.
 */
package com.calsatra.android.registry

import com.calsatra.android.util.Lazy
import com.calsatra.android.jm.Lazy as JmLazy
import com.calsatra.android.jm.k
import com.calsatra.android.common.Lazy as CommonLazy

/**
 * Once an instance exists, no code in this class swaps a holder out, so every caller that goes
 * through the same registry shares the same holder objects for its lifetime. The class takes no
 * constructor parameters. Sharing a registry therefore means passing this one instance around;
 * building a second instance would give it its own lazily created Holder objects, separate from
 * the first.
 */
class ComponentRegistry {
    /**
     * This Lazy is the type imported from com.calsatra.android.util. In this file it takes
     * precedence over kotlin.Lazy, so its behaviour comes from that class, not from the standard
     * library. Swapping the import would change the type of every field below.
     */
    private val acornHead: Lazy<AcornHead>
    /**
     * The util fields come in Head, Body and Tail trios that share a family prefix. Nothing in
     * this class links the three members of a trio: they are separate vals with separate types.
     * Renaming or retyping one member leaves its siblings untouched, and the compiler will not
     * flag a mismatch between them.
     */
    private val acornBody: Lazy<AcornBody>
    private val acornTail: Lazy<AcornTail>
    private val anchorHead: Lazy<AnchorHead>
    private val anchorBody: Lazy<AnchorBody>
    private val anchorTail: Lazy<AnchorTail>
    private val archHead: Lazy<ArchHead>
    private val archBody: Lazy<ArchBody>
    private val archTail: Lazy<ArchTail>
    private val atlasHead: Lazy<AtlasHead>
    private val atlasBody: Lazy<AtlasBody>
    private val atlasTail: Lazy<AtlasTail>
    private val badgeHead: Lazy<BadgeHead>
    private val badgeBody: Lazy<BadgeBody>
    private val badgeTail: Lazy<BadgeTail>
    private val bannerHead: Lazy<BannerHead>
    private val bannerBody: Lazy<BannerBody>
    private val bannerTail: Lazy<BannerTail>
    private val basinHead: Lazy<BasinHead>
    private val basinBody: Lazy<BasinBody>
    private val basinTail: Lazy<BasinTail>
    private val beaconHead: Lazy<BeaconHead>
    private val beaconBody: Lazy<BeaconBody>
    private val beaconTail: Lazy<BeaconTail>
    private val birchHead: Lazy<BirchHead>
    private val birchBody: Lazy<BirchBody>
    private val birchTail: Lazy<BirchTail>
    private val bladeHead: Lazy<BladeHead>
    private val bladeBody: Lazy<BladeBody>
    private val bladeTail: Lazy<BladeTail>
    /**
     * From here some families name nested types such as BloomGroup.Head instead of top-level
     * classes such as AcornHead. No import in this file names any of these component types, so
     * each one is resolved in com.calsatra.android.registry. Moving a Group class or a top-level
     * component to another package requires adding an import here; otherwise every field that
     * mentions it stops compiling.
     */
    private val bloomHead: Lazy<BloomGroup.Head>
    private val bloomBody: Lazy<BloomGroup.Body>
    private val bloomTail: Lazy<BloomGroup.Tail>
    private val boltHead: Lazy<BoltGroup.Head>
    private val boltBody: Lazy<BoltGroup.Body>
    private val boltTail: Lazy<BoltGroup.Tail>
    private val bridgeHead: Lazy<BridgeGroup.Head>
    private val bridgeBody: Lazy<BridgeGroup.Body>
    private val bridgeTail: Lazy<BridgeGroup.Tail>
    private val brookHead: Lazy<BrookHead>
    private val brookBody: Lazy<BrookBody>
    private val brookTail: Lazy<BrookTail>
    private val cableHead: Lazy<CableHead>
    private val cableBody: Lazy<CableBody>
    private val cableTail: Lazy<CableTail>
    private val canopyHead: Lazy<CanopyHead>
    private val canopyBody: Lazy<CanopyBody>
    private val canopyTail: Lazy<CanopyTail>
    private val canyonHead: Lazy<CanyonHead>
    private val canyonBody: Lazy<CanyonBody>
    private val canyonTail: Lazy<CanyonTail>
    private val cedarHead: Lazy<CedarHead>
    private val cedarBody: Lazy<CedarBody>
    private val cedarTail: Lazy<CedarTail>
    private val chimeHead: Lazy<ChimeHead>
    private val chimeBody: Lazy<ChimeBody>
    private val chimeTail: Lazy<ChimeTail>
    private val cinderHead: Lazy<CinderHead>
    private val cinderBody: Lazy<CinderBody>
    private val cinderTail: Lazy<CinderTail>
    private val cliffHead: Lazy<CliffHead>
    private val cliffBody: Lazy<CliffBody>
    private val cliffTail: Lazy<CliffTail>
    private val cloudHead: Lazy<CloudHead>
    private val cloudBody: Lazy<CloudBody>
    private val cloudTail: Lazy<CloudTail>
    private val cometHead: Lazy<CometHead>
    private val cometBody: Lazy<CometBody>
    private val cometTail: Lazy<CometTail>
    private val coralHead: Lazy<CoralHead>
    private val coralBody: Lazy<CoralBody>
    private val coralTail: Lazy<CoralTail>
    private val crestHead: Lazy<CrestGroup.Head>
    private val crestBody: Lazy<CrestGroup.Body>
    private val crestTail: Lazy<CrestGroup.Tail>
    private val crownHead: Lazy<CrownHead>
    private val crownBody: Lazy<CrownBody>
    private val crownTail: Lazy<CrownTail>
    private val crystalHead: Lazy<CrystalGroup.Head>
    private val crystalBody: Lazy<CrystalGroup.Body>
    private val crystalTail: Lazy<CrystalGroup.Tail>
    private val deltaHead: Lazy<DeltaGroup.Head>
    private val deltaBody: Lazy<DeltaGroup.Body>
    private val deltaTail: Lazy<DeltaGroup.Tail>
    private val duneHead: Lazy<DuneHead>
    private val duneBody: Lazy<DuneBody>
    private val duneTail: Lazy<DuneTail>
    private val echoHead: Lazy<EchoHead>
    private val echoBody: Lazy<EchoBody>
    private val echoTail: Lazy<EchoTail>
    private val emberHead: Lazy<EmberHead>
    private val emberBody: Lazy<EmberBody>
    private val emberTail: Lazy<EmberTail>
    private val falconHead: Lazy<FalconHead>
    private val falconBody: Lazy<FalconBody>
    private val falconTail: Lazy<FalconTail>
    private val fernHead: Lazy<FernGroup.Head>
    private val fernBody: Lazy<FernGroup.Body>
    private val fernTail: Lazy<FernGroup.Tail>
    private val fieldHead: Lazy<FieldHead>
    private val fieldBody: Lazy<FieldBody>
    private val fieldTail: Lazy<FieldTail>
    private val flameHead: Lazy<FlameGroup.Head>
    private val flameBody: Lazy<FlameGroup.Body>
    private val flameTail: Lazy<FlameGroup.Tail>
    private val flintHead: Lazy<FlintHead>
    private val flintBody: Lazy<FlintBody>
    private val flintTail: Lazy<FlintTail>
    private val forgeHead: Lazy<ForgeGroup.Head>
    private val forgeBody: Lazy<ForgeGroup.Body>
    private val forgeTail: Lazy<ForgeGroup.Tail>
    private val fountainHead: Lazy<FountainGroup.Head>
    private val fountainBody: Lazy<FountainGroup.Body>
    private val fountainTail: Lazy<FountainGroup.Tail>
    private val frostHead: Lazy<FrostGroup.Head>
    private val frostBody: Lazy<FrostGroup.Body>
    private val frostTail: Lazy<FrostGroup.Tail>
    private val garnetHead: Lazy<GarnetHead>
    private val garnetBody: Lazy<GarnetBody>
    private val garnetTail: Lazy<GarnetTail>
    /**
     * glacierHead holds GlacierGroup.Head, which is a different type from the GlacierPrimary held
     * by holderGlacierPrimary in the JmLazy block. The shared word in the names does not make them
     * interchangeable, and a value of one type cannot be stored in the other field.
     */
    private val glacierHead: Lazy<GlacierGroup.Head>
    private val glacierBody: Lazy<GlacierGroup.Body>
    private val glacierTail: Lazy<GlacierGroup.Tail>
    private val groveHead: Lazy<GroveHead>
    private val groveBody: Lazy<GroveBody>
    private val groveTail: Lazy<GroveTail>
    private val harborHead: Lazy<HarborGroup.Head>
    private val harborBody: Lazy<HarborGroup.Body>
    private val harborTail: Lazy<HarborGroup.Tail>
    private val hawkHead: Lazy<HawkHead>
    private val hawkBody: Lazy<HawkBody>
    private val hawkTail: Lazy<HawkTail>
    private val hazelHead: Lazy<HazelGroup.Head>
    private val hazelBody: Lazy<HazelGroup.Body>
    private val hazelTail: Lazy<HazelGroup.Tail>
    private val heronHead: Lazy<HeronHead>
    private val heronBody: Lazy<HeronBody>
    private val heronTail: Lazy<HeronTail>
    private val horizonHead: Lazy<HorizonGroup.Head>
    private val horizonBody: Lazy<HorizonGroup.Body>
    private val horizonTail: Lazy<HorizonGroup.Tail>
    private val islandHead: Lazy<IslandGroup.Head>
    private val islandBody: Lazy<IslandGroup.Body>
    private val islandTail: Lazy<IslandGroup.Tail>
    private val ivoryHead: Lazy<IvoryGroup.Head>
    private val ivoryBody: Lazy<IvoryGroup.Body>
    private val ivoryTail: Lazy<IvoryGroup.Tail>
    private val jadeHead: Lazy<JadeGroup.Head>
    private val jadeBody: Lazy<JadeGroup.Body>
    private val jadeTail: Lazy<JadeGroup.Tail>
    private val juniperHead: Lazy<JuniperHead>
    private val juniperBody: Lazy<JuniperBody>
    private val juniperTail: Lazy<JuniperTail>
    private val kestrelHead: Lazy<KestrelGroup.Head>
    private val kestrelBody: Lazy<KestrelGroup.Body>
    private val kestrelTail: Lazy<KestrelGroup.Tail>
    private val lagoonHead: Lazy<LagoonGroup.Head>
    private val lagoonBody: Lazy<LagoonGroup.Body>
    private val lagoonTail: Lazy<LagoonGroup.Tail>
    private val lanternHead: Lazy<LanternGroup.Head>
    private val lanternBody: Lazy<LanternGroup.Body>
    private val lanternTail: Lazy<LanternGroup.Tail>
    private val laurelHead: Lazy<LaurelGroup.Head>
    private val laurelBody: Lazy<LaurelGroup.Body>
    private val laurelTail: Lazy<LaurelGroup.Tail>
    private val ledgeHead: Lazy<LedgeGroup.Head>
    private val ledgeBody: Lazy<LedgeGroup.Body>
    private val ledgeTail: Lazy<LedgeGroup.Tail>
    private val lotusHead: Lazy<LotusGroup.Head>
    private val lotusBody: Lazy<LotusGroup.Body>
    private val lotusTail: Lazy<LotusGroup.Tail>
    private val mapleHead: Lazy<MapleGroup.Head>
    private val mapleBody: Lazy<MapleGroup.Body>
    private val mapleTail: Lazy<MapleGroup.Tail>
    private val marbleHead: Lazy<MarbleGroup.Head>
    private val marbleBody: Lazy<MarbleGroup.Body>
    private val marbleTail: Lazy<MarbleGroup.Tail>
    private val meadowHead: Lazy<MeadowHead>
    private val meadowBody: Lazy<MeadowBody>
    private val meadowTail: Lazy<MeadowTail>
    private val mesaHead: Lazy<MesaHead>
    private val mesaBody: Lazy<MesaBody>
    private val mesaTail: Lazy<MesaTail>
    private val mistHead: Lazy<MistGroup.Head>
    private val mistBody: Lazy<MistGroup.Body>
    private val mistTail: Lazy<MistGroup.Tail>
    private val mossHead: Lazy<MossGroup.Head>
    private val mossBody: Lazy<MossGroup.Body>
    private val mossTail: Lazy<MossGroup.Tail>
    private val nectarHead: Lazy<NectarHead>
    private val nectarBody: Lazy<NectarBody>
    private val nectarTail: Lazy<NectarTail>
    private val novaHead: Lazy<NovaGroup.Head>
    private val novaBody: Lazy<NovaGroup.Body>
    private val novaTail: Lazy<NovaGroup.Tail>
    private val oakHead: Lazy<OakGroup.Head>
    private val oakBody: Lazy<OakGroup.Body>
    private val oakTail: Lazy<OakGroup.Tail>
    private val oasisHead: Lazy<OasisGroup.Head>
    private val oasisBody: Lazy<OasisGroup.Body>
    private val oasisTail: Lazy<OasisGroup.Tail>
    private val onyxHead: Lazy<OnyxHead>
    private val onyxBody: Lazy<OnyxBody>
    private val onyxTail: Lazy<OnyxTail>
    private val orbitHead: Lazy<OrbitHead>
    private val orbitBody: Lazy<OrbitBody>
    private val orbitTail: Lazy<OrbitTail>
    private val orchidHead: Lazy<OrchidGroup.Head>
    private val orchidBody: Lazy<OrchidGroup.Body>
    private val orchidTail: Lazy<OrchidGroup.Tail>
    private val otterHead: Lazy<OtterHead>
    private val otterBody: Lazy<OtterBody>
    private val otterTail: Lazy<OtterTail>
    private val palmHead: Lazy<PalmGroup.Head>
    private val palmBody: Lazy<PalmGroup.Body>
    private val palmTail: Lazy<PalmGroup.Tail>
    private val pebbleHead: Lazy<PebbleHead>
    private val pebbleBody: Lazy<PebbleBody>
    private val pebbleTail: Lazy<PebbleTail>
    private val pineHead: Lazy<PineHead>
    private val pineBody: Lazy<PineBody>
    private val pineTail: Lazy<PineTail>
    private val plumeHead: Lazy<PlumeGroup.Head>
    private val plumeBody: Lazy<PlumeGroup.Body>
    private val plumeTail: Lazy<PlumeGroup.Tail>
    private val prairieHead: Lazy<PrairieGroup.Head>
    private val prairieBody: Lazy<PrairieGroup.Body>
    private val prairieTail: Lazy<PrairieGroup.Tail>
    private val prismHead: Lazy<PrismGroup.Head>
    private val prismBody: Lazy<PrismGroup.Body>
    private val prismTail: Lazy<PrismGroup.Tail>
    private val quartzHead: Lazy<QuartzGroup.Head>
    private val quartzBody: Lazy<QuartzGroup.Body>
    private val quartzTail: Lazy<QuartzGroup.Tail>
    private val quillHead: Lazy<QuillHead>
    private val quillBody: Lazy<QuillBody>
    private val quillTail: Lazy<QuillTail>
    private val rainHead: Lazy<RainHead>
    private val rainBody: Lazy<RainBody>
    private val rainTail: Lazy<RainTail>
    private val ravenHead: Lazy<RavenHead>
    private val ravenBody: Lazy<RavenBody>
    private val ravenTail: Lazy<RavenTail>
    private val reefHead: Lazy<ReefGroup.Head>
    private val reefBody: Lazy<ReefGroup.Body>
    private val reefTail: Lazy<ReefGroup.Tail>
    private val ridgeHead: Lazy<RidgeGroup.Head>
    private val ridgeBody: Lazy<RidgeGroup.Body>
    private val ridgeTail: Lazy<RidgeGroup.Tail>
    private val riverHead: Lazy<RiverGroup.Head>
    private val riverBody: Lazy<RiverGroup.Body>
    private val riverTail: Lazy<RiverGroup.Tail>
    private val robinHead: Lazy<RobinGroup.Head>
    private val robinBody: Lazy<RobinGroup.Body>
    private val robinTail: Lazy<RobinGroup.Tail>
    private val sableHead: Lazy<SableGroup.Head>
    private val sableBody: Lazy<SableGroup.Body>
    private val sableTail: Lazy<SableGroup.Tail>
    private val sageHead: Lazy<SageGroup.Head>
    private val sageBody: Lazy<SageGroup.Body>
    private val sageTail: Lazy<SageGroup.Tail>
    private val shellHead: Lazy<ShellHead>
    private val shellBody: Lazy<ShellBody>
    private val shellTail: Lazy<ShellTail>
    private val shoreHead: Lazy<ShoreGroup.Head>
    private val shoreBody: Lazy<ShoreGroup.Body>
    private val shoreTail: Lazy<ShoreGroup.Tail>
    private val sierraHead: Lazy<SierraHead>
    private val sierraBody: Lazy<SierraBody>
    private val sierraTail: Lazy<SierraTail>
    private val slateHead: Lazy<SlateHead>
    private val slateBody: Lazy<SlateBody>
    private val slateTail: Lazy<SlateTail>
    private val sparkHead: Lazy<SparkHead>
    private val sparkBody: Lazy<SparkBody>
    private val sparkTail: Lazy<SparkTail>
    private val spruceHead: Lazy<SpruceHead>
    private val spruceBody: Lazy<SpruceBody>
    private val spruceTail: Lazy<SpruceTail>
    private val stoneHead: Lazy<StoneHead>
    private val stoneBody: Lazy<StoneBody>
    private val stoneTail: Lazy<StoneTail>
    private val summitHead: Lazy<SummitGroup.Head>
    private val summitBody: Lazy<SummitGroup.Body>
    private val summitTail: Lazy<SummitGroup.Tail>
    private val swiftHead: Lazy<SwiftGroup.Head>
    private val swiftBody: Lazy<SwiftGroup.Body>
    private val swiftTail: Lazy<SwiftGroup.Tail>
    private val thicketHead: Lazy<ThicketGroup.Head>
    private val thicketBody: Lazy<ThicketGroup.Body>
    private val thicketTail: Lazy<ThicketGroup.Tail>
    private val thistleHead: Lazy<ThistleHead>
    private val thistleBody: Lazy<ThistleBody>
    private val thistleTail: Lazy<ThistleTail>
    private val thunderHead: Lazy<ThunderGroup.Head>
    private val thunderBody: Lazy<ThunderGroup.Body>
    private val thunderTail: Lazy<ThunderGroup.Tail>
    private val tideHead: Lazy<TideHead>
    private val tideBody: Lazy<TideBody>
    private val tideTail: Lazy<TideTail>
    private val timberHead: Lazy<TimberHead>
    private val timberBody: Lazy<TimberBody>
    private val timberTail: Lazy<TimberTail>
    private val topazHead: Lazy<TopazGroup.Head>
    private val topazBody: Lazy<TopazGroup.Body>
    private val topazTail: Lazy<TopazGroup.Tail>
    private val torchHead: Lazy<TorchGroup.Head>
    private val torchBody: Lazy<TorchGroup.Body>
    private val torchTail: Lazy<TorchGroup.Tail>
    private val tulipHead: Lazy<TulipGroup.Head>
    private val tulipBody: Lazy<TulipGroup.Body>
    private val tulipTail: Lazy<TulipGroup.Tail>
    private val tundraHead: Lazy<TundraHead>
    private val tundraBody: Lazy<TundraBody>
    private val tundraTail: Lazy<TundraTail>
    private val valleyHead: Lazy<ValleyHead>
    private val valleyBody: Lazy<ValleyBody>
    private val valleyTail: Lazy<ValleyTail>
    private val vaporHead: Lazy<VaporGroup.Head>
    private val vaporBody: Lazy<VaporGroup.Body>
    private val vaporTail: Lazy<VaporGroup.Tail>
    private val violetHead: Lazy<VioletHead>
    private val violetBody: Lazy<VioletBody>
    private val violetTail: Lazy<VioletTail>
    private val willowHead: Lazy<WillowHead>
    private val willowBody: Lazy<WillowBody>
    private val willowTail: Lazy<WillowTail>
    private val windHead: Lazy<WindGroup.Head>
    private val windBody: Lazy<WindGroup.Body>
    private val windTail: Lazy<WindGroup.Tail>
    private val wrenHead: Lazy<WrenGroup.Head>
    private val wrenBody: Lazy<WrenGroup.Body>
    private val wrenTail: Lazy<WrenGroup.Tail>
    private val yarrowHead: Lazy<YarrowHead>
    private val yarrowBody: Lazy<YarrowBody>
    private val yarrowTail: Lazy<YarrowTail>
    private val zenithHead: Lazy<ZenithHead>
    private val zenithBody: Lazy<ZenithBody>
    private val zenithTail: Lazy<ZenithTail>
    private val zephyrHead: Lazy<ZephyrGroup.Head>
    private val zephyrBody: Lazy<ZephyrGroup.Body>
    private val zephyrTail: Lazy<ZephyrGroup.Tail>
    /**
     * These entries follow zephyr in the list. No code in this class iterates over, counts or
     * indexes these fields, so their position has no runtime effect. A new family can be added
     * anywhere in the block, and only readability depends on where it goes.
     */
    private val amberHead: Lazy<AmberGroup.Head>
    private val amberBody: Lazy<AmberGroup.Body>
    private val amberTail: Lazy<AmberGroup.Tail>
    private val aspenHead: Lazy<AspenHead>
    private val aspenBody: Lazy<AspenBody>
    private val aspenTail: Lazy<AspenTail>
    /**
     * basaltHead holds BasaltGroup.Head. It is not related by type to the Basalt.Primary family
     * stored through JmLazy further down; the two share a word in their names only, so changing
     * one does not touch the other.
     */
    private val basaltHead: Lazy<BasaltGroup.Head>

    /**
     * Registry holding one holder per component, grouped by family in Primary, Secondary, Tertiary
     * order. Every holder's Lazy is com.calsatra.android.jm.Lazy, not kotlin.Lazy, because an
     * explicit import takes precedence over Kotlin's default imports. Removing that import would
     * retype every field here as kotlin.Lazy.
     */
    private val holderAcaciaSecondary: JmLazy<Acacia.Secondary>
    private val holderAcaciaTertiary: JmLazy<Acacia.Tertiary>

    /**
     * Within the JmLazy block, a family uses either top-level classes, as Alder does, or types
     * nested in one outer class, as Acacia does with Acacia.Secondary. The nested form ties the
     * family's types to a single outer declaration, so renaming or deleting that class breaks all
     * of its fields at once. The top-level form lets one type change without touching the other
     * two.
     */
    private val holderAlderPrimary: JmLazy<AlderPrimary>

    private val holderAlderSecondary: JmLazy<AlderSecondary>

    private val holderAlderTertiary: JmLazy<AlderTertiary>
    private val holderAlmondPrimary: JmLazy<Almond.Primary>
    private val holderAlmondSecondary: JmLazy<Almond.Secondary>
    private val holderAlmondTertiary: JmLazy<Almond.Tertiary>
    private val holderAtollPrimary: JmLazy<AtollPrimary>
    private val holderAtollSecondary: JmLazy<AtollSecondary>
    private val holderAtollTertiary: JmLazy<AtollTertiary>

    /**
     * AnchorPrimary is a top-level class. It is separate from AnchorHead in the util block and
     * from the outer Anchor class stored through CommonLazy below. The three share a word but no
     * type, so none of these fields can take another's value, and retyping one leaves the other
     * two as they are.
     */
    private val holderAnchorPrimary: JmLazy<AnchorPrimary>
    private val holderAnchorSecondary: JmLazy<AnchorSecondary>
    private val holderAnchorTertiary: JmLazy<AnchorTertiary>
    private val holderApplePrimary: JmLazy<ApplePrimary>
    private val holderAppleSecondary: JmLazy<AppleSecondary>
    private val holderAppleTertiary: JmLazy<AppleTertiary>
    private val holderArborPrimary: JmLazy<ArborPrimary>
    private val holderArborSecondary: JmLazy<ArborSecondary>

    private val holderArborTertiary: JmLazy<ArborTertiary>
    private val holderAzurePrimary: JmLazy<Azure.Primary>
    private val holderAzureSecondary: JmLazy<Azure.Secondary>
    private val holderAzureTertiary: JmLazy<Azure.Tertiary>
    private val holderBadgerPrimary: JmLazy<BadgerPrimary>
    private val holderBadgerSecondary: JmLazy<BadgerSecondary>
    private val holderBadgerTertiary: JmLazy<BadgerTertiary>
    private val holderBambooPrimary: JmLazy<BambooPrimary>
    private val holderBambooSecondary: JmLazy<BambooSecondary>
    private val holderBambooTertiary: JmLazy<BambooTertiary>

    private val holderBasaltPrimary: JmLazy<Basalt.Primary>
    private val holderBasaltSecondary: JmLazy<Basalt.Secondary>
    private val holderBasaltTertiary: JmLazy<Basalt.Tertiary>
    private val holderBeaconPrimary: JmLazy<Beacon.Primary>
    private val holderBeaconSecondary: JmLazy<Beacon.Secondary>
    private val holderBeaconTertiary: JmLazy<Beacon.Tertiary>
    private val holderBeechPrimary: JmLazy<Beech.Primary>
    private val holderBeechSecondary: JmLazy<Beech.Secondary>
    private val holderBeechTertiary: JmLazy<Beech.Tertiary>
    private val holderBirchPrimary: JmLazy<Birch.Primary>
    private val holderBirchSecondary: JmLazy<Birch.Secondary>
    private val holderBirchTertiary: JmLazy<Birch.Tertiary>
    private val holderBisonPrimary: JmLazy<Bison.Primary>
    private val holderBisonSecondary: JmLazy<Bison.Secondary>
    private val holderBisonTertiary: JmLazy<Bison.Tertiary>

    private val holderBramblePrimary: JmLazy<Bramble.Primary>
    private val holderBrambleSecondary: JmLazy<Bramble.Secondary>
    private val holderBrambleTertiary: JmLazy<Bramble.Tertiary>

    private val holderBronzePrimary: JmLazy<BronzePrimary>
    private val holderBronzeSecondary: JmLazy<BronzeSecondary>
    private val holderBronzeTertiary: JmLazy<BronzeTertiary>

    private val holderCanyonPrimary: JmLazy<Canyon.Primary>
    private val holderCanyonSecondary: JmLazy<Canyon.Secondary>
    private val holderCanyonTertiary: JmLazy<Canyon.Tertiary>

    private val holderCedarPrimary: JmLazy<Cedar.Primary>
    private val holderCedarSecondary: JmLazy<Cedar.Secondary>
    private val holderCedarTertiary: JmLazy<Cedar.Tertiary>

    private val holderCobaltPrimary: JmLazy<Cobalt.Primary>
    private val holderCobaltSecondary: JmLazy<Cobalt.Secondary>
    private val holderCobaltTertiary: JmLazy<Cobalt.Tertiary>

    private val holderCometPrimary: JmLazy<CometPrimary>
    private val holderCometSecondary: JmLazy<CometSecondary>
    private val holderCometTertiary: JmLazy<CometTertiary>
    private val holderCopperPrimary: JmLazy<CopperPrimary>
    private val holderCopperSecondary: JmLazy<CopperSecondary>
    private val holderCopperTertiary: JmLazy<CopperTertiary>
    private val holderCoralPrimary: JmLazy<Coral.Primary>
    private val holderCoralSecondary: JmLazy<Coral.Secondary>
    private val holderCoralTertiary: JmLazy<Coral.Tertiary>
    private val holderCypressPrimary: JmLazy<CypressPrimary>
    private val holderCypressSecondary: JmLazy<CypressSecondary>
    private val holderCypressTertiary: JmLazy<CypressTertiary>

    private val holderDriftPrimary: JmLazy<Drift.Primary>
    private val holderDriftSecondary: JmLazy<Drift.Secondary>
    private val holderDriftTertiary: JmLazy<Drift.Tertiary>

    private val holderDunePrimary: JmLazy<Dune.Primary>
    private val holderDuneSecondary: JmLazy<Dune.Secondary>
    private val holderDuneTertiary: JmLazy<Dune.Tertiary>

    private val holderEmberPrimary: JmLazy<Ember.Primary>
    private val holderEmberSecondary: JmLazy<Ember.Secondary>
    private val holderEmberTertiary: JmLazy<Ember.Tertiary>

    private val holderFalconPrimary: JmLazy<FalconPrimary>
    private val holderFalconSecondary: JmLazy<FalconSecondary>
    private val holderFalconTertiary: JmLazy<FalconTertiary>

    private val holderFernPrimary: JmLazy<FernPrimary>
    private val holderFernSecondary: JmLazy<FernSecondary>
    private val holderFernTertiary: JmLazy<FernTertiary>

    private val holderFjordPrimary: JmLazy<Fjord.Primary>
    private val holderFjordSecondary: JmLazy<Fjord.Secondary>
    private val holderFjordTertiary: JmLazy<Fjord.Tertiary>

    private val holderFlintPrimary: JmLazy<FlintPrimary>
    private val holderFlintSecondary: JmLazy<FlintSecondary>
    private val holderFlintTertiary: JmLazy<FlintTertiary>

    private val holderGarnetPrimary: JmLazy<Garnet.Primary>
    private val holderGarnetSecondary: JmLazy<Garnet.Secondary>
    private val holderGarnetTertiary: JmLazy<Garnet.Tertiary>

    private val holderGlacierPrimary: JmLazy<GlacierPrimary>
    private val holderGlacierSecondary: JmLazy<GlacierSecondary>
    private val holderGlacierTertiary: JmLazy<GlacierTertiary>

    private val holderGranitePrimary: JmLazy<GranitePrimary>
    private val holderGraniteSecondary: JmLazy<GraniteSecondary>
    private val holderGraniteTertiary: JmLazy<GraniteTertiary>

    private val holderHarborPrimary: JmLazy<HarborPrimary>
    private val holderHarborSecondary: JmLazy<HarborSecondary>
    private val holderHarborTertiary: JmLazy<HarborTertiary>

    private val holderGravelPrimary: JmLazy<Gravel.Primary>
    private val holderGravelSecondary: JmLazy<Gravel.Secondary>
    private val holderGravelTertiary: JmLazy<Gravel.Tertiary>

    private val holderHeronPrimary: JmLazy<Heron.Primary>
    private val holderHeronSecondary: JmLazy<Heron.Secondary>
    private val holderHeronTertiary: JmLazy<Heron.Tertiary>

    private val holderHarvestPrimary: JmLazy<Harvest.Primary>
    private val holderHarvestSecondary: JmLazy<Harvest.Secondary>
    private val holderHarvestTertiary: JmLazy<Harvest.Tertiary>

    private val holderIndigoPrimary: JmLazy<Indigo.Primary>
    private val holderIndigoSecondary: JmLazy<Indigo.Secondary>
    private val holderIndigoTertiary: JmLazy<Indigo.Tertiary>

    private val holderInletPrimary: JmLazy<Inlet.Primary>
    private val holderInletSecondary: JmLazy<Inlet.Secondary>
    private val holderInletTertiary: JmLazy<Inlet.Tertiary>

    private val holderIvoryPrimary: JmLazy<IvoryPrimary>
    private val holderIvorySecondary: JmLazy<IvorySecondary>
    private val holderIvoryTertiary: JmLazy<IvoryTertiary>

    private val holderKilnPrimary: JmLazy<KilnPrimary>
    private val holderKilnSecondary: JmLazy<KilnSecondary>
    private val holderKilnTertiary: JmLazy<KilnTertiary>

    private val holderJettyPrimary: JmLazy<JettyPrimary>
    private val holderJettySecondary: JmLazy<JettySecondary>
    private val holderJettyTertiary: JmLazy<JettyTertiary>

    private val holderKelpPrimary: JmLazy<Kelp.Primary>
    private val holderKelpSecondary: JmLazy<Kelp.Secondary>
    private val holderKelpTertiary: JmLazy<Kelp.Tertiary>

    private val holderKestrelPrimary: JmLazy<Kestrel.Primary>
    private val holderKestrelSecondary: JmLazy<Kestrel.Secondary>
    private val holderKestrelTertiary: JmLazy<Kestrel.Tertiary>

    private val holderLagoonPrimary: JmLazy<Lagoon.Primary>
    private val holderLagoonSecondary: JmLazy<Lagoon.Secondary>
    private val holderLagoonTertiary: JmLazy<Lagoon.Tertiary>

    private val holderLarchPrimary: JmLazy<Larch.Primary>
    private val holderLarchSecondary: JmLazy<Larch.Secondary>
    private val holderLarchTertiary: JmLazy<Larch.Tertiary>

    private val holderLanternPrimary: JmLazy<LanternPrimary>

    private val holderLanternSecondary: JmLazy<LanternSecondary>
    private val holderLanternTertiary: JmLazy<LanternTertiary>

    private val holderLotusPrimary: JmLazy<Lotus.Primary>
    private val holderLotusSecondary: JmLazy<Lotus.Secondary>
    private val holderLotusTertiary: JmLazy<Lotus.Tertiary>

    private val holderMarshPrimary: JmLazy<Marsh.Primary>
    private val holderMarshSecondary: JmLazy<Marsh.Secondary>
    private val holderMarshTertiary: JmLazy<Marsh.Tertiary>

    private val holderMaplePrimary: JmLazy<Maple.Primary>
    private val holderMapleSecondary: JmLazy<Maple.Secondary>
    private val holderMapleTertiary: JmLazy<Maple.Tertiary>

    private val holderMarblePrimary: JmLazy<Marble.Primary>
    private val holderMarbleSecondary: JmLazy<Marble.Secondary>
    private val holderMarbleTertiary: JmLazy<Marble.Tertiary>

    private val holderMeadowPrimary: JmLazy<MeadowPrimary>
    private val holderMeadowSecondary: JmLazy<MeadowSecondary>
    private val holderMeadowTertiary: JmLazy<MeadowTertiary>

    private val holderMesaPrimary: JmLazy<Mesa.Primary>
    private val holderMesaSecondary: JmLazy<Mesa.Secondary>
    private val holderMesaTertiary: JmLazy<Mesa.Tertiary>

    private val holderObsidianPrimary: JmLazy<ObsidianPrimary>
    private val holderObsidianSecondary: JmLazy<ObsidianSecondary>
    private val holderObsidianTertiary: JmLazy<ObsidianTertiary>

    private val holderOnyxPrimary: JmLazy<OnyxPrimary>
    private val holderOnyxSecondary: JmLazy<OnyxSecondary>
    private val holderOnyxTertiary: JmLazy<OnyxTertiary>

    private val holderOrchidPrimary: JmLazy<OrchidPrimary>
    private val holderOrchidSecondary: JmLazy<OrchidSecondary>
    private val holderOrchidTertiary: JmLazy<OrchidTertiary>

    private val holderOspreyPrimary: JmLazy<Osprey.Primary>
    private val holderOspreySecondary: JmLazy<Osprey.Secondary>
    private val holderOspreyTertiary: JmLazy<Osprey.Tertiary>

    private val holderPebblePrimary: JmLazy<Pebble.Primary>
    private val holderPebbleSecondary: JmLazy<Pebble.Secondary>
    private val holderPebbleTertiary: JmLazy<Pebble.Tertiary>

    private val holderPinePrimary: JmLazy<Pine.Primary>
    private val holderPineSecondary: JmLazy<Pine.Secondary>
    private val holderPineTertiary: JmLazy<Pine.Tertiary>

    private val holderPoplarPrimary: JmLazy<PoplarPrimary>
    private val holderPoplarSecondary: JmLazy<PoplarSecondary>
    private val holderPoplarTertiary: JmLazy<PoplarTertiary>

    private val holderQuartzPrimary: JmLazy<QuartzPrimary>
    private val holderQuartzSecondary: JmLazy<QuartzSecondary>
    private val holderQuartzTertiary: JmLazy<QuartzTertiary>

    private val holderRookPrimary: JmLazy<RookPrimary>
    private val holderRookSecondary: JmLazy<RookSecondary>
    private val holderRookTertiary: JmLazy<RookTertiary>

    private val holderReefPrimary: JmLazy<Reef.Primary>
    private val holderReefSecondary: JmLazy<Reef.Secondary>
    private val holderReefTertiary: JmLazy<Reef.Tertiary>

    private val holderRidgePrimary: JmLazy<Ridge.Primary>
    private val holderRidgeSecondary: JmLazy<Ridge.Secondary>
    private val holderRidgeTertiary: JmLazy<Ridge.Tertiary>

    private val holderRapidsPrimary: JmLazy<Rapids.Primary>
    private val holderRapidsSecondary: JmLazy<Rapids.Secondary>
    private val holderRapidsTertiary: JmLazy<Rapids.Tertiary>

    private val holderSaffronPrimary: JmLazy<SaffronPrimary>
    private val holderSaffronSecondary: JmLazy<SaffronSecondary>
    private val holderSaffronTertiary: JmLazy<SaffronTertiary>

    private val holderSandbarPrimary: JmLazy<SandbarPrimary>
    private val holderSandbarSecondary: JmLazy<SandbarSecondary>
    private val holderSandbarTertiary: JmLazy<SandbarTertiary>

    private val holderSequoiaPrimary: JmLazy<SequoiaPrimary>
    private val holderSequoiaSecondary: JmLazy<SequoiaSecondary>
    private val holderSequoiaTertiary: JmLazy<SequoiaTertiary>

    private val holderShoalPrimary: JmLazy<Shoal.Primary>
    private val holderShoalSecondary: JmLazy<Shoal.Secondary>
    private val holderShoalTertiary: JmLazy<Shoal.Tertiary>

    private val holderSlatePrimary: JmLazy<SlatePrimary>
    private val holderSlateSecondary: JmLazy<SlateSecondary>
    private val holderSlateTertiary: JmLazy<SlateTertiary>

    private val holderSparrowPrimary: JmLazy<SparrowPrimary>
    private val holderSparrowSecondary: JmLazy<SparrowSecondary>
    private val holderSparrowTertiary: JmLazy<SparrowTertiary>

    private val holderSprucePrimary: JmLazy<SprucePrimary>
    private val holderSpruceSecondary: JmLazy<SpruceSecondary>
    private val holderSpruceTertiary: JmLazy<SpruceTertiary>

    private val holderSummitPrimary: JmLazy<SummitPrimary>
    private val holderSummitSecondary: JmLazy<SummitSecondary>
    private val holderSummitTertiary: JmLazy<SummitTertiary>

    private val holderThistlePrimary: JmLazy<Thistle.Primary>
    private val holderThistleSecondary: JmLazy<Thistle.Secondary>
    private val holderThistleTertiary: JmLazy<Thistle.Tertiary>

    private val holderTopazPrimary: JmLazy<Topaz.Primary>
    private val holderTopazSecondary: JmLazy<Topaz.Secondary>
    private val holderTopazTertiary: JmLazy<Topaz.Tertiary>

    private val holderTundraPrimary: JmLazy<TundraPrimary>
    private val holderTundraSecondary: JmLazy<TundraSecondary>
    private val holderTundraTertiary: JmLazy<TundraTertiary>

    private val holderValleyPrimary: JmLazy<ValleyPrimary>
    private val holderValleySecondary: JmLazy<ValleySecondary>
    private val holderValleyTertiary: JmLazy<ValleyTertiary>

    private val holderWalnutPrimary: JmLazy<WalnutPrimary>
    private val holderWalnutSecondary: JmLazy<WalnutSecondary>
    private val holderWalnutTertiary: JmLazy<WalnutTertiary>

    private val holderWharfPrimary: JmLazy<WharfPrimary>
    private val holderWharfSecondary: JmLazy<WharfSecondary>
    private val holderWharfTertiary: JmLazy<WharfTertiary>

    /**
     * holderZephyrPrimary and its two siblings close the JmLazy block. They hold ZephyrPrimary and
     * related top-level types, which are distinct from the ZephyrGroup.Head, Body and Tail types
     * held by the zephyr fields in the util Lazy block. The two sets are declared with different
     * wrapper types and cannot be exchanged.
     */
    private val holderZephyrPrimary: JmLazy<ZephyrPrimary>
    private val holderZephyrSecondary: JmLazy<ZephyrSecondary>
    private val holderZephyrTertiary: JmLazy<ZephyrTertiary>


    /**
     * The delegate here is the standard-library lazy even though the util Lazy import hides the
     * name Lazy. That import only replaces the type name, not the lowercase lazy function, so
     * these delegates are standard-library Lazy objects. lazy without a mode argument uses
     * synchronized initialization, so concurrent first reads construct HolderB once. If the
     * HolderB constructor throws, nothing is cached and the next read runs the initializer again.
     */
    val holderB by lazy { HolderB(this) }

    /**
     * To declare a type on one of these properties, name the Holder class, as in val holderC:
     * HolderC by lazy. Writing Lazy<HolderC> instead would refer to the imported util Lazy, not
     * the standard-library type that lazy returns. The lambda's HolderC result would then no
     * longer match the declared type.
     */
    val holderC by lazy { HolderC(this) }

    /**
     * Each delegate object is created during construction, in declaration order, but only the
     * small delegate wrapper is built at that point. HolderD itself is constructed on the first
     * read of holderD. Reordering these declarations therefore changes nothing observable, and a
     * registry that never reads holderD never constructs a HolderD.
     */
    val holderD by lazy { HolderD(this) }

    /**
     * The lambda captures this, so every Holder built here receives the registry it belongs to.
     * Construction waits for the first read, so the registry's own constructor has finished by
     * then, unless something inside the class reads the property while the registry is still being
     * built. No such read appears in this class.
     */
    val holderG by lazy { HolderG(this) }

    /**
     * If HolderH's constructor reads holderH back through the registry it was given, the
     * synchronized lock is re-entrant for the same thread and the value is still unset. The
     * initializer then runs again, recursing until the stack overflows. A holder may read other
     * registry properties while it is being built, which initializes those first, but any cycle
     * among them recurses the same way. When two threads enter such a cycle from opposite ends,
     * each can block on the other's lock.
     */
    val holderH by lazy { HolderH(this) }

    val holderI by lazy { HolderI(this) }

    val holderL by lazy { HolderL(this) }

    val holderM by lazy { HolderM(this) }

    val holderN by lazy { HolderN(this) }

    val holderQ by lazy { HolderQ(this) }

    val holderR by lazy { HolderR(this) }

    val holderS by lazy { HolderS(this) }

    val holderV by lazy { HolderV(this) }

    val holderW by lazy { HolderW(this) }

    val holderX by lazy { HolderX(this) }

    val holderA0 by lazy { HolderA0(this) }

    val holderB0 by lazy { HolderB0(this) }

    val holderC0 by lazy { HolderC0(this) }

    val holderF0 by lazy { HolderF0(this) }

    val holderG0 by lazy { HolderG0(this) }

    val holderH0 by lazy { HolderH0(this) }

    val holderK0 by lazy { HolderK0(this) }

    val holderL0 by lazy { HolderL0(this) }

    val holderM0 by lazy { HolderM0(this) }

    val holderP0 by lazy { HolderP0(this) }

    val holderQ0 by lazy { HolderQ0(this) }

    val holderR0 by lazy { HolderR0(this) }

    val holderU0 by lazy { HolderU0(this) }

    val holderV0 by lazy { HolderV0(this) }

    val holderW0 by lazy { HolderW0(this) }

    /**
     * Names ending in a capital letter, such as holderE1B, holderE1C and holderE1D, come in runs
     * of three whose Holder classes differ only by that letter. Each one is still an independent
     * lazy property with its own lock and its own Holder instance. Reading holderE1B does not
     * construct HolderE1C or HolderE1D.
     */
    val holderE1B by lazy { HolderE1B(this) }

    val holderE1C by lazy { HolderE1C(this) }

    val holderE1D by lazy { HolderE1D(this) }

    val holderH1C by lazy { HolderH1C(this) }

    val holderH1D by lazy { HolderH1D(this) }

    val holderH1E by lazy { HolderH1E(this) }

    val holderN1D by lazy { HolderN1D(this) }

    val holderN1E by lazy { HolderN1E(this) }

    val holderN1F by lazy { HolderN1F(this) }

    val holderQ1 by lazy { HolderQ1(this) }

    val holderR1 by lazy { HolderR1(this) }

    val holderS1 by lazy { HolderS1(this) }

    val holderV1 by lazy { HolderV1(this) }

    val holderW1 by lazy { HolderW1(this) }

    val holderF2 by lazy { HolderF2(this) }

    val holderG2 by lazy { HolderG2(this) }

    val holderH2 by lazy { HolderH2(this) }

    val holderK2 by lazy { HolderK2(this) }

    val holderL2 by lazy { HolderL2(this) }

    val holderM2 by lazy { HolderM2(this) }

    val holderQ2 by lazy { HolderQ2(this) }

    val holderR2 by lazy { HolderR2(this) }

    val holderS2 by lazy { HolderS2(this) }

    val holderU2 by lazy { HolderU2(this) }

    val holderV2 by lazy { HolderV2(this) }

    val holderW2 by lazy { HolderW2(this) }

    val holderZ2 by lazy { HolderZ2(this) }

    val holderA3 by lazy { HolderA3(this) }

    val holderB3 by lazy { HolderB3(this) }

    val holderE3 by lazy { HolderE3(this) }

    val holderF3 by lazy { HolderF3(this) }

    val holderG3 by lazy { HolderG3(this) }

    val holderJ3 by lazy { HolderJ3(this) }

    val holderK3 by lazy { HolderK3(this) }

    val holderL3 by lazy { HolderL3(this) }

    val holderO3 by lazy { HolderO3(this) }

    val holderP3 by lazy { HolderP3(this) }

    val holderQ3 by lazy { HolderQ3(this) }

    val holderX3C by lazy { HolderX3C(this) }

    val holderX3D by lazy { HolderX3D(this) }

    val holderX3E by lazy { HolderX3E(this) }

    val holderA4 by lazy { HolderA4(this) }

    val holderB4 by lazy { HolderB4(this) }

    val holderC4 by lazy { HolderC4(this) }

    val holderF4B by lazy { HolderF4B(this) }

    val holderF4C by lazy { HolderF4C(this) }

    val holderF4D by lazy { HolderF4D(this) }

    val holderI4B by lazy { HolderI4B(this) }

    val holderI4C by lazy { HolderI4C(this) }

    val holderI4D by lazy { HolderI4D(this) }

    val holderL4 by lazy { HolderL4(this) }

    val holderM4 by lazy { HolderM4(this) }

    val holderN4 by lazy { HolderN4(this) }

    val holderQ4 by lazy { HolderQ4(this) }

    val holderR4 by lazy { HolderR4(this) }

    val holderS4 by lazy { HolderS4(this) }

    val holderB5 by lazy { HolderB5(this) }

    val holderC5 by lazy { HolderC5(this) }

    val holderE5 by lazy { HolderE5(this) }

    val holderF5 by lazy { HolderF5(this) }

    val holderK5C by lazy { HolderK5C(this) }

    val holderK5D by lazy { HolderK5D(this) }

    val holderK5E by lazy { HolderK5E(this) }

    val holderN5 by lazy { HolderN5(this) }

    val holderO5 by lazy { HolderO5(this) }

    val holderP5 by lazy { HolderP5(this) }

    val holderT5B by lazy { HolderT5B(this) }

    val holderT5C by lazy { HolderT5C(this) }

    val holderT5D by lazy { HolderT5D(this) }

    val holderW5C by lazy { HolderW5C(this) }

    val holderW5D by lazy { HolderW5D(this) }

    val holderW5E by lazy { HolderW5E(this) }

    val holderS3C by lazy { HolderS3C(this) }

    val holderS3D by lazy { HolderS3D(this) }

    val holderS3E by lazy { HolderS3E(this) }

    val holderT3 by lazy { HolderT3(this) }

    val holderU3 by lazy { HolderU3(this) }

    val holderV3 by lazy { HolderV3(this) }

    val holderF6D by lazy { HolderF6D(this) }

    val holderF6E by lazy { HolderF6E(this) }

    val holderF6F by lazy { HolderF6F(this) }

    val holderJ6 by lazy { HolderJ6(this) }

    val holderK6 by lazy { HolderK6(this) }

    val holderL6 by lazy { HolderL6(this) }

    val holderP6B by lazy { HolderP6B(this) }

    val holderP6D by lazy { HolderP6D(this) }

    val holderS6 by lazy { HolderS6(this) }

    val holderT6 by lazy { HolderT6(this) }

    val holderU6 by lazy { HolderU6(this) }

    val holderY6B by lazy { HolderY6B(this) }

    val holderY6C by lazy { HolderY6C(this) }

    val holderY6D by lazy { HolderY6D(this) }

    val holderB7 by lazy { HolderB7(this) }

    val holderC7 by lazy { HolderC7(this) }

    val holderD7 by lazy { HolderD7(this) }

    val holderJ7B by lazy { HolderJ7B(this) }

    val holderJ7C by lazy { HolderJ7C(this) }

    val holderJ7D by lazy { HolderJ7D(this) }

    val holderN7B by lazy { HolderN7B(this) }

    val holderN7C by lazy { HolderN7C(this) }

    val holderN7D by lazy { HolderN7D(this) }

    val holderS7C by lazy { HolderS7C(this) }

    val holderS7D by lazy { HolderS7D(this) }

    val holderS7E by lazy { HolderS7E(this) }

    val holderW7B by lazy { HolderW7B(this) }

    val holderB8 by lazy { HolderB8(this) }

    val holderE8B by lazy { HolderE8B(this) }

    val holderE8C by lazy { HolderE8C(this) }

    val holderE8D by lazy { HolderE8D(this) }

    val holderM8B by lazy { HolderM8B(this) }

    val holderM8C by lazy { HolderM8C(this) }

    val holderM8D by lazy { HolderM8D(this) }

    val holderN8B by lazy { HolderN8B(this) }

    val holderN8C by lazy { HolderN8C(this) }

    val holderN8D by lazy { HolderN8D(this) }

    val holderS8D by lazy { HolderS8D(this) }

    val holderS8E by lazy { HolderS8E(this) }

    val holderS8F by lazy { HolderS8F(this) }

    val holderB9I by lazy { HolderB9I(this) }

    val holderB9J by lazy { HolderB9J(this) }

    val holderB9K by lazy { HolderB9K(this) }

    val holderC9B by lazy { HolderC9B(this) }

    val holderC9C by lazy { HolderC9C(this) }

    val holderC9D by lazy { HolderC9D(this) }

    val holderL9B by lazy { HolderL9B(this) }

    val holderL9C by lazy { HolderL9C(this) }

    val holderL9D by lazy { HolderL9D(this) }

    val holderO9 by lazy { HolderO9(this) }

    val holderP9 by lazy { HolderP9(this) }

    val holderQ9 by lazy { HolderQ9(this) }

    val holderT9 by lazy { HolderT9(this) }

    val holderU9 by lazy { HolderU9(this) }

    val holderV9 by lazy { HolderV9(this) }

    val holderCaE by lazy { HolderCaE(this) }

    val holderCaF by lazy { HolderCaF(this) }

    val holderCaG by lazy { HolderCaG(this) }

    val holderGaC by lazy { HolderGaC(this) }

    val holderGaD by lazy { HolderGaD(this) }

    val holderGaE by lazy { HolderGaE(this) }

    val holderHa by lazy { HolderHa(this) }

    val holderIa by lazy { HolderIa(this) }

    val holderJa by lazy { HolderJa(this) }

    val holderMaB by lazy { HolderMaB(this) }

    val holderMaC by lazy { HolderMaC(this) }

    val holderMaD by lazy { HolderMaD(this) }

    val holderPaC by lazy { HolderPaC(this) }

    val holderPaD by lazy { HolderPaD(this) }

    val holderPaE by lazy { HolderPaE(this) }

    val holderVaB by lazy { HolderVaB(this) }

    val holderVaC by lazy { HolderVaC(this) }

    val holderEb by lazy { HolderEb(this) }

    val holderFb by lazy { HolderFb(this) }

    val holderObC by lazy { HolderObC(this) }

    val holderObD by lazy { HolderObD(this) }

    val holderObE by lazy { HolderObE(this) }

    val holderSb by lazy { HolderSb(this) }

    val holderTb by lazy { HolderTb(this) }

    val holderUb by lazy { HolderUb(this) }

    val holderAcC by lazy { HolderAcC(this) }

    val holderAcD by lazy { HolderAcD(this) }

    val holderAcE by lazy { HolderAcE(this) }

    val holderHc by lazy { HolderHc(this) }

    val holderIc by lazy { HolderIc(this) }

    val holderJc by lazy { HolderJc(this) }

    val holderDc by lazy { HolderDc(this) }

    val holderEc by lazy { HolderEc(this) }

    val holderFc by lazy { HolderFc(this) }

    val holderOcB by lazy { HolderOcB(this) }

    val holderOcC by lazy { HolderOcC(this) }

    val holderOcD by lazy { HolderOcD(this) }

    val holderScB by lazy { HolderScB(this) }

    val holderScC by lazy { HolderScC(this) }

    val holderScD by lazy { HolderScD(this) }

    val holderVcB by lazy { HolderVcB(this) }

    val holderVcC by lazy { HolderVcC(this) }

    val holderVcD by lazy { HolderVcD(this) }

    val holderZcC by lazy { HolderZcC(this) }

    val holderZcD by lazy { HolderZcD(this) }

    val holderZcE by lazy { HolderZcE(this) }

    val holderCd by lazy { HolderCd(this) }

    val holderDd by lazy { HolderDd(this) }

    val holderEd by lazy { HolderEd(this) }

    val holderFd by lazy { HolderFd(this) }

    val holderGd by lazy { HolderGd(this) }

    val holderHd by lazy { HolderHd(this) }

    val holderMd by lazy { HolderMd(this) }

    val holderNd by lazy { HolderNd(this) }

    val holderOd by lazy { HolderOd(this) }

    val holderRdB by lazy { HolderRdB(this) }

    val holderRdC by lazy { HolderRdC(this) }

    val holderRdD by lazy { HolderRdD(this) }

    val holderCeI by lazy { HolderCeI(this) }

    val holderCeJ by lazy { HolderCeJ(this) }

    val holderCeK by lazy { HolderCeK(this) }

    val holderJeH by lazy { HolderJeH(this) }

    val holderJeI by lazy { HolderJeI(this) }

    val holderJeJ by lazy { HolderJeJ(this) }

    /**
     * holderWeG is created lazily here, while holderWeE and holderWeF are k-typed fields declared
     * further down. Their accessors weEHolder, weFHolder and weGHolder look alike. Only weGHolder
     * reaches a delegate whose first read runs a constructor.
     */
    val holderWeG by lazy { HolderWeG(this) }

    val holderCfI by lazy { HolderCfI(this) }

    val holderCfJ by lazy { HolderCfJ(this) }

    val holderCfK by lazy { HolderCfK(this) }

    val holderHf by lazy { HolderHf(this) }

    val holderJf by lazy { HolderJf(this) }

    val holderKf by lazy { HolderKf(this) }

    val holderSfF by lazy { HolderSfF(this) }

    val holderSfG by lazy { HolderSfG(this) }

    val holderSfH by lazy { HolderSfH(this) }

    val holderVf by lazy { HolderVf(this) }

    val holderWf by lazy { HolderWf(this) }

    val holderXf by lazy { HolderXf(this) }

    val holderCg by lazy { HolderCg(this) }

    val holderDg by lazy { HolderDg(this) }

    val holderEg by lazy { HolderEg(this) }

    val holderKg by lazy { HolderKg(this) }

    val holderLg by lazy { HolderLg(this) }

    val holderMg by lazy { HolderMg(this) }

    val holderGg by lazy { HolderGg(this) }

    val holderHg by lazy { HolderHg(this) }

    val holderIg by lazy { HolderIg(this) }

    val holderBh by lazy { HolderBh(this) }

    val holderCh by lazy { HolderCh(this) }

    val holderLhD by lazy { HolderLhD(this) }

    val holderOhB by lazy { HolderOhB(this) }

    val holderOhC by lazy { HolderOhC(this) }

    val holderOhD by lazy { HolderOhD(this) }

    val holderUhB by lazy { HolderUhB(this) }

    val holderUhC by lazy { HolderUhC(this) }

    val holderUhD by lazy { HolderUhD(this) }

    val holderQh by lazy { HolderQh(this) }

    val holderRh by lazy { HolderRh(this) }

    val holderSh by lazy { HolderSh(this) }

    val holderYgL by lazy { HolderYgL(this) }

    val holderYgM by lazy { HolderYgM(this) }

    val holderYgN by lazy { HolderYgN(this) }

    val holderFh by lazy { HolderFh(this) }

    val holderGh by lazy { HolderGh(this) }

    val holderHh by lazy { HolderHh(this) }

    val holderBi by lazy { HolderBi(this) }

    val holderCi by lazy { HolderCi(this) }

    val holderDi by lazy { HolderDi(this) }

    val holderQiB by lazy { HolderQiB(this) }

    val holderQiC by lazy { HolderQiC(this) }

    val holderQiD by lazy { HolderQiD(this) }

    val holderUi by lazy { HolderUi(this) }

    val holderVi by lazy { HolderVi(this) }

    val holderYi by lazy { HolderYi(this) }

    val holderZi by lazy { HolderZi(this) }

    val holderAj by lazy { HolderAj(this) }

    val holderFjD by lazy { HolderFjD(this) }

    val holderFjE by lazy { HolderFjE(this) }

    val holderFjF by lazy { HolderFjF(this) }

    val holderIj by lazy { HolderIj(this) }

    val holderJj by lazy { HolderJj(this) }

    val holderKj by lazy { HolderKj(this) }

    val holderNj by lazy { HolderNj(this) }

    val holderOj by lazy { HolderOj(this) }

    val holderPj by lazy { HolderPj(this) }

    val holderAkC by lazy { HolderAkC(this) }

    val holderAkD by lazy { HolderAkD(this) }

    val holderAkE by lazy { HolderAkE(this) }

    val holderHkC by lazy { HolderHkC(this) }

    val holderHkD by lazy { HolderHkD(this) }

    val holderHkE by lazy { HolderHkE(this) }

    val holderSj by lazy { HolderSj(this) }

    val holderTj by lazy { HolderTj(this) }

    val holderUj by lazy { HolderUj(this) }

    val holderSk by lazy { HolderSk(this) }

    val holderTk by lazy { HolderTk(this) }

    val holderUk by lazy { HolderUk(this) }

    val holderQkH by lazy { HolderQkH(this) }

    val holderQkI by lazy { HolderQkI(this) }

    val holderQkJ by lazy { HolderQkJ(this) }

    val holderClC by lazy { HolderClC(this) }

    val holderClD by lazy { HolderClD(this) }

    val holderClE by lazy { HolderClE(this) }

    val holderYk by lazy { HolderYk(this) }

    val holderZk by lazy { HolderZk(this) }

    val holderAl by lazy { HolderAl(this) }

    val holderGlB by lazy { HolderGlB(this) }

    val holderGlC by lazy { HolderGlC(this) }

    val holderGlD by lazy { HolderGlD(this) }

    val holderJl by lazy { HolderJl(this) }

    val holderKl by lazy { HolderKl(this) }

    val holderLl by lazy { HolderLl(this) }

    val holderPlC by lazy { HolderPlC(this) }

    val holderPlD by lazy { HolderPlD(this) }

    val holderBm by lazy { HolderBm(this) }

    val holderCm by lazy { HolderCm(this) }

    val holderDm by lazy { HolderDm(this) }

    val holderHm by lazy { HolderHm(this) }

    val holderIm by lazy { HolderIm(this) }

    val holderJm by lazy { HolderJm(this) }

    val holderOmC by lazy { HolderOmC(this) }

    val holderOmD by lazy { HolderOmD(this) }

    val holderOmE by lazy { HolderOmE(this) }

    val holderUm by lazy { HolderUm(this) }

    val holderVm by lazy { HolderVm(this) }

    val holderWm by lazy { HolderWm(this) }

    val holderZm by lazy { HolderZm(this) }

    val holderAn by lazy { HolderAn(this) }

    val holderBn by lazy { HolderBn(this) }

    val holderEnC by lazy { HolderEnC(this) }

    val holderEnD by lazy { HolderEnD(this) }

    val holderEnE by lazy { HolderEnE(this) }

    val holderSmB by lazy { HolderSmB(this) }

    val holderSmC by lazy { HolderSmC(this) }

    val holderSmD by lazy { HolderSmD(this) }

    val holderMmB by lazy { HolderMmB(this) }

    val holderMmC by lazy { HolderMmC(this) }

    val holderMmD by lazy { HolderMmD(this) }

    val holderInB by lazy { HolderInB(this) }

    val holderInC by lazy { HolderInC(this) }

    val holderInD by lazy { HolderInD(this) }

    val holderQnC by lazy { HolderQnC(this) }

    val holderQnD by lazy { HolderQnD(this) }

    val holderQnE by lazy { HolderQnE(this) }

    val holderBoG by lazy { HolderBoG(this) }

    val holderBoH by lazy { HolderBoH(this) }

    val holderBoI by lazy { HolderBoI(this) }

    val holderCo by lazy { HolderCo(this) }

    val holderEo by lazy { HolderEo(this) }

    val holderFo by lazy { HolderFo(this) }

    val holderNoE by lazy { HolderNoE(this) }

    val holderNoF by lazy { HolderNoF(this) }

    val holderNoG by lazy { HolderNoG(this) }

    val holderIo2C by lazy { HolderIo2C(this) }

    val holderIo2D by lazy { HolderIo2D(this) }

    val holderIo2E by lazy { HolderIo2E(this) }

    val holderSoB by lazy { HolderSoB(this) }

    val holderSoC by lazy { HolderSoC(this) }

    val holderSoD by lazy { HolderSoD(this) }

    val holderBp by lazy { HolderBp(this) }

    val holderCp by lazy { HolderCp(this) }

    val holderNpC by lazy { HolderNpC(this) }

    val holderNpD by lazy { HolderNpD(this) }

    val holderNpE by lazy { HolderNpE(this) }

    val holderGp by lazy { HolderGp(this) }

    val holderHp by lazy { HolderHp(this) }

    val holderIp by lazy { HolderIp(this) }

    val holderSpD by lazy { HolderSpD(this) }

    val holderSpE by lazy { HolderSpE(this) }

    val holderSpF by lazy { HolderSpF(this) }

    val holderZpE by lazy { HolderZpE(this) }

    val holderZpF by lazy { HolderZpF(this) }

    val holderZpG by lazy { HolderZpG(this) }

    val holderGqD by lazy { HolderGqD(this) }

    val holderGqE by lazy { HolderGqE(this) }

    val holderGqF by lazy { HolderGqF(this) }

    val holderAq by lazy { HolderAq(this) }

    val holderBq by lazy { HolderBq(this) }

    val holderCq by lazy { HolderCq(this) }

    val holderIq by lazy { HolderIq(this) }

    val holderJq by lazy { HolderJq(this) }

    val holderKq by lazy { HolderKq(this) }

    val holderSqF by lazy { HolderSqF(this) }

    val holderSqG by lazy { HolderSqG(this) }

    val holderSqH by lazy { HolderSqH(this) }

    val holderUq by lazy { HolderUq(this) }

    val holderVq by lazy { HolderVq(this) }

    val holderZqC by lazy { HolderZqC(this) }

    val holderZqD by lazy { HolderZqD(this) }

    val holderGr by lazy { HolderGr(this) }

    val holderHr by lazy { HolderHr(this) }

    val holderIr by lazy { HolderIr(this) }

    val holderOr by lazy { HolderOr(this) }

    val holderPr by lazy { HolderPr(this) }

    val holderQr by lazy { HolderQr(this) }

    val holderKr by lazy { HolderKr(this) }

    val holderLr by lazy { HolderLr(this) }

    val holderMr by lazy { HolderMr(this) }

    val holderDrC by lazy { HolderDrC(this) }

    val holderDrD by lazy { HolderDrD(this) }

    val holderDrE by lazy { HolderDrE(this) }

    val holderZrE by lazy { HolderZrE(this) }

    val holderZrF by lazy { HolderZrF(this) }

    val holderZrG by lazy { HolderZrG(this) }

    val holderSsI by lazy { HolderSsI(this) }

    val holderMsB by lazy { HolderMsB(this) }

    val holderMsC by lazy { HolderMsC(this) }

    val holderMsD by lazy { HolderMsD(this) }

    val holderBt by lazy { HolderBt(this) }

    val holderCt by lazy { HolderCt(this) }

    val holderDt by lazy { HolderDt(this) }

    val holderUt by lazy { HolderUt(this) }

    val holderVt by lazy { HolderVt(this) }

    val holderWt by lazy { HolderWt(this) }

    val holderAuB by lazy { HolderAuB(this) }

    val holderAuC by lazy { HolderAuC(this) }

    val holderAuD by lazy { HolderAuD(this) }

    val holderLuB by lazy { HolderLuB(this) }

    val holderLuC by lazy { HolderLuC(this) }

    val holderLuD by lazy { HolderLuD(this) }

    val holderSuB by lazy { HolderSuB(this) }

    val holderSuC by lazy { HolderSuC(this) }

    val holderSuD by lazy { HolderSuD(this) }

    val holderVuB by lazy { HolderVuB(this) }

    val holderVuC by lazy { HolderVuC(this) }

    val holderVuD by lazy { HolderVuD(this) }

    val holderNu by lazy { HolderNu(this) }

    val holderOu by lazy { HolderOu(this) }

    val holderPu by lazy { HolderPu(this) }

    val holderStL by lazy { HolderStL(this) }

    val holderStM by lazy { HolderStM(this) }

    val holderStN by lazy { HolderStN(this) }

    val holderIuG by lazy { HolderIuG(this) }

    val holderIuH by lazy { HolderIuH(this) }

    val holderIuI by lazy { HolderIuI(this) }

    val holderHtE by lazy { HolderHtE(this) }

    val holderHtF by lazy { HolderHtF(this) }

    val holderHtG by lazy { HolderHtG(this) }

    val holderFtB by lazy { HolderFtB(this) }

    val holderFtC by lazy { HolderFtC(this) }

    val holderFtD by lazy { HolderFtD(this) }

    val holderXs by lazy { HolderXs(this) }

    val holderYs by lazy { HolderYs(this) }

    val holderZs by lazy { HolderZs(this) }

    val holderCvB by lazy { HolderCvB(this) }

    val holderCvC by lazy { HolderCvC(this) }

    val holderCvD by lazy { HolderCvD(this) }

    val holderMv by lazy { HolderMv(this) }

    val holderTv2 by lazy { HolderTv2(this) }

    val holderGvC by lazy { HolderGvC(this) }

    val holderGvD by lazy { HolderGvD(this) }

    val holderYvB by lazy { HolderYvB(this) }

    val holderYvC by lazy { HolderYvC(this) }

    val holderYvD by lazy { HolderYvD(this) }

    val holderEwC by lazy { HolderEwC(this) }

    val holderEwD by lazy { HolderEwD(this) }

    val holderEwE by lazy { HolderEwE(this) }

    val holderHw by lazy { HolderHw(this) }

    val holderIw by lazy { HolderIw(this) }

    val holderJw by lazy { HolderJw(this) }

    val holderMw by lazy { HolderMw(this) }

    val holderNw by lazy { HolderNw(this) }

    val holderOw by lazy { HolderOw(this) }

    val holderZw by lazy { HolderZw(this) }

    val holderAx by lazy { HolderAx(this) }

    val holderBx by lazy { HolderBx(this) }

    val holderExB by lazy { HolderExB(this) }

    val holderExC by lazy { HolderExC(this) }

    val holderExD by lazy { HolderExD(this) }

    val holderWwF by lazy { HolderWwF(this) }

    val holderWwG by lazy { HolderWwG(this) }

    val holderWwH by lazy { HolderWwH(this) }

    val holderMxB by lazy { HolderMxB(this) }

    val holderMxC by lazy { HolderMxC(this) }

    val holderMxD by lazy { HolderMxD(this) }

    val holderPx by lazy { HolderPx(this) }

    val holderQx by lazy { HolderQx(this) }

    val holderRx by lazy { HolderRx(this) }

    val holderXh by lazy { HolderXh(this) }

    val holderYh by lazy { HolderYh(this) }

    val holderZh by lazy { HolderZh(this) }

    val holderUx by lazy { HolderUx(this) }

    val holderVx by lazy { HolderVx(this) }

    val holderWx by lazy { HolderWx(this) }

    val holderAyB by lazy { HolderAyB(this) }

    val holderAyC by lazy { HolderAyC(this) }

    val holderAyD by lazy { HolderAyD(this) }

    val holderEy by lazy { HolderEy(this) }

    val holderFy by lazy { HolderFy(this) }

    val holderGy by lazy { HolderGy(this) }

    val holderJy by lazy { HolderJy(this) }

    val holderKy by lazy { HolderKy(this) }

    val holderAzC by lazy { HolderAzC(this) }

    val holderAzD by lazy { HolderAzD(this) }

    val holderEzC by lazy { HolderEzC(this) }

    val holderEzD by lazy { HolderEzD(this) }

    val holderEzE by lazy { HolderEzE(this) }

    val holderHz by lazy { HolderHz(this) }

    val holderIz by lazy { HolderIz(this) }

    val holderJz by lazy { HolderJz(this) }

    val holderMz by lazy { HolderMz(this) }

    val holderNz by lazy { HolderNz(this) }

    val holderOz by lazy { HolderOz(this) }

    val holderRz by lazy { HolderRz(this) }

    val holderSz by lazy { HolderSz(this) }

    val holderTz by lazy { HolderTz(this) }

    val holderWz by lazy { HolderWz(this) }

    val holderXz by lazy { HolderXz(this) }

    val holderYz by lazy { HolderYz(this) }

    /**
     * holderB00, holderC00 and holderD00 close the lazy block. Reading a property of this block
     * directly, or through one of the accessor functions further down, goes through the same
     * delegate. Both routes therefore see the one Holder instance that the delegate caches.
     */
    val holderB00 by lazy { HolderB00(this) }

    val holderC00 by lazy { HolderC00(this) }

    val holderD00 by lazy { HolderD00(this) }

    /**
     * These fields are declared with k rather than JmLazy, even though both names are imported
     * from the jm package. Unlike the lazy properties above, they are private and are reached only
     * through the expression-bodied accessors that follow.
     */
    private val holderX1: k<x1>
    private val holderA2: k<a2>
    private val holderB2: k<b2>
    private val holderC2: k<c2>

    private val holderV4: k<v4>
    private val holderW4: k<w4>
    private val holderX4: k<x4>

    private val holderA5: k<a5>

    private val holderG5C: k<g5.c>
    private val holderG5D: k<g5.d>
    private val holderG5E: k<g5.e>

    private val holderD5: k<d5>

    private val holderP6C: k<p6.c>

    private val holderW7C: k<w7.c>
    private val holderW7D: k<w7.d>

    private val holderZ7: k<z7>

    private val holderA8: k<a8>

    private val holderI8B: k<i8.b>
    private val holderI8C: k<i8.c>
    private val holderI8D: k<i8.d>

    private val holderVaD: k<va.d>

    private val holderYa: k<ya>

    private val holderZa: k<za>

    private val holderAb: k<ab>

    private val holderDb: k<db>

    private val holderReG: k<re.g>
    private val holderReH: k<re.h>
    private val holderReI: k<re.i>

    private val holderWeE: k<we.e>
    private val holderWeF: k<we.f>

    private val holderDh: k<dh>

    private val holderLhB: k<lh.b>
    private val holderLhC: k<lh.c>

    private val holderMiB: k<mi.b>
    private val holderMiC: k<mi.c>
    private val holderMiD: k<mi.d>

    private val holderIiB: k<ii.b>
    private val holderIiC: k<ii.c>

    private val holderIiD: k<ii.d>
    private val holderTi: k<ti>
    private val holderPlE: k<pl.e>
    private val holderVl: k<vl>
    private val holderWl: k<wl>
    private val holderXl: k<xl>
    private val holderRl: k<rl>
    private val holderSl: k<sl>
    private val holderTl: k<tl>
    private val holderWo: k<wo>

    private val holderXo: k<xo>
    private val holderYo: k<yo>
    private val holderAp: k<ap>
    private val holderTq: k<tq>
    private val holderZqB: k<zq.b>

    private val holderLsE: k<ls.e>
    private val holderLsF: k<ls.f>
    private val holderLsG: k<ls.g>

    private val holderSsG: k<ss.g>
    private val holderSsH: k<ss.h>
    private val holderCs: k<cs>
    private val holderDs: k<ds>
    private val holderEs: k<es>
    private val holderNv: k<nv>
    private val holderOv: k<ov>
    private val holderRv: k<rv>
    private val holderSv: k<sv>
    private val holderIv: k<iv>
    private val holderJv: k<jv>
    private val holderKv: k<kv>
    private val holderGvE: k<gv.e>
    private val holderLy: k<ly>
    private val holderPy: k<py>
    private val holderQy: k<qy>
    private val holderRy: k<ry>
    private val holderUy: k<uy>
    private val holderVy: k<vy>
    private val holderWy: k<wy>
    private val holderAzB: k<az.b>

    /**
     * Each accessor in this run returns the stored reference unchanged: no copy is made and
     * nothing is unwrapped. Two calls therefore return the identical object, and resolving
     * whatever the holder wraps is left to the caller.
     */
    fun csHolder(): k<cs> = holderCs

    fun gvEHolder(): k<gv.e> = holderGvE

    fun uyHolder(): k<uy> = holderUy

    fun x1Holder(): k<x1> = holderX1

    fun v4Holder(): k<v4> = holderV4

    fun w7CHolder(): k<w7.c> = holderW7C

    fun yaHolder(): k<ya> = holderYa

    fun reHHolder(): k<re.h> = holderReH

    fun iiBHolder(): k<ii.b> = holderIiB

    fun plEHolder(): k<pl.e> = holderPlE

    fun woHolder(): k<wo> = holderWo

    fun dsHolder(): k<ds> = holderDs

    fun ivHolder(): k<iv> = holderIv

    fun vyHolder(): k<vy> = holderVy

    fun a2Holder(): k<a2> = holderA2

    fun w4Holder(): k<w4> = holderW4

    fun w7DHolder(): k<w7.d> = holderW7D

    fun zaHolder(): k<za> = holderZa

    fun reIHolder(): k<re.i> = holderReI

    fun iiCHolder(): k<ii.c> = holderIiC

    fun rlHolder(): k<rl> = holderRl

    fun xoHolder(): k<xo> = holderXo

    fun esHolder(): k<es> = holderEs

    fun jvHolder(): k<jv> = holderJv

    fun wyHolder(): k<wy> = holderWy

    fun b2Holder(): k<b2> = holderB2

    fun x4Holder(): k<x4> = holderX4

    fun z7Holder(): k<z7> = holderZ7

    fun abHolder(): k<ab> = holderAb

    fun weEHolder(): k<we.e> = holderWeE

    fun iiDHolder(): k<ii.d> = holderIiD

    fun slHolder(): k<sl> = holderSl

    fun yoHolder(): k<yo> = holderYo

    fun lsEHolder(): k<ls.e> = holderLsE

    fun kvHolder(): k<kv> = holderKv

    fun azBHolder(): k<az.b> = holderAzB

    fun c2Holder(): k<c2> = holderC2

    fun a5Holder(): k<a5> = holderA5

    fun a8Holder(): k<a8> = holderA8

    fun dbHolder(): k<db> = holderDb

    fun weFHolder(): k<we.f> = holderWeF

    fun miBHolder(): k<mi.b> = holderMiB

    fun tlHolder(): k<tl> = holderTl

    fun apHolder(): k<ap> = holderAp

    fun lsFHolder(): k<ls.f> = holderLsF

    /**
     * mvHolder reads holderMv, which is one of the lazily delegated properties rather than a
     * k-typed field. Its first call therefore constructs HolderMv, passing this registry, and
     * later calls return the instance cached by the delegate.
     */
    fun mvHolder(): k<mv> = holderMv

    fun azCHolder(): k<az.c> = holderAzC

    fun f2Holder(): k<f2> = holderF2

    fun b5Holder(): k<b5> = holderB5

    fun b8Holder(): k<b8> = holderB8

    fun ebHolder(): k<eb> = holderEb

    fun weGHolder(): k<we.g> = holderWeG

    fun miCHolder(): k<mi.c> = holderMiC

    fun vlHolder(): k<vl> = holderVl

    fun bpHolder(): k<bp> = holderBp

    fun lsGHolder(): k<ls.g> = holderLsG

    fun nvHolder(): k<nv> = holderNv

    fun azDHolder(): k<az.d> = holderAzD

    fun g2Holder(): k<g2> = holderG2

    fun c5Holder(): k<c5> = holderC5

    fun e8BHolder(): k<e8.b> = holderE8B

    fun fbHolder(): k<fb> = holderFb

    fun cfIHolder(): k<cf.i> = holderCfI

    fun miDHolder(): k<mi.d> = holderMiD

    fun wlHolder(): k<wl> = holderWl

    fun cpHolder(): k<cp> = holderCp

    fun msBHolder(): k<ms.b> = holderMsB

    fun ovHolder(): k<ov> = holderOv

    fun ezCHolder(): k<ez.c> = holderEzC

    fun h2Holder(): k<h2> = holderH2

    fun d5Holder(): k<d5> = holderD5

    fun e8CHolder(): k<e8.c> = holderE8C

    fun obCHolder(): k<ob.c> = holderObC

    fun cfJHolder(): k<cf.j> = holderCfJ

    fun qiBHolder(): k<qi.b> = holderQiB

    fun xlHolder(): k<xl> = holderXl

    fun gpHolder(): k<gp> = holderGp

    fun msCHolder(): k<ms.c> = holderMsC

    fun rvHolder(): k<rv> = holderRv

    fun ezDHolder(): k<ez.d> = holderEzD

    fun k2Holder(): k<k2> = holderK2

    fun e5Holder(): k<e5> = holderE5

    fun e8DHolder(): k<e8.d> = holderE8D

    fun obDHolder(): k<ob.d> = holderObD

    fun cfKHolder(): k<cf.k> = holderCfK

    fun qiCHolder(): k<qi.c> = holderQiC

    fun bmHolder(): k<bm> = holderBm

    fun hpHolder(): k<hp> = holderHp

    fun msDHolder(): k<ms.d> = holderMsD

    fun svHolder(): k<sv> = holderSv

    fun ezEHolder(): k<ez.e> = holderEzE

    /**
     * bHolder has the same shape as x1Holder, but its body reads a delegated property rather than
     * a plain field, so the two differ in cost. The first call to bHolder can run HolderB's
     * constructor under the delegate's lock, while x1Holder only reads a field. A caller that
     * reaches these accessors often pays that construction cost once per registry.
     */
    fun bHolder(): k<b> = holderB

    fun l2Holder(): k<l2> = holderL2

    fun f5Holder(): k<f5> = holderF5

    fun i8BHolder(): k<i8.b> = holderI8B

    fun obEHolder(): k<ob.e> = holderObE

    fun hfHolder(): k<hf> = holderHf

    fun qiDHolder(): k<qi.d> = holderQiD

    fun cmHolder(): k<cm> = holderCm

    fun ipHolder(): k<ip> = holderIp

    fun ssGHolder(): k<ss.g> = holderSsG

    fun tv2Holder(): k<tv_2> = holderTv2

    fun hzHolder(): k<hz> = holderHz

    fun cHolder(): k<c> = holderC

    fun m2Holder(): k<m2> = holderM2

    fun g5CHolder(): k<g5.c> = holderG5C

    fun i8CHolder(): k<i8.c> = holderI8C

    fun sbHolder(): k<sb> = holderSb

    fun jfHolder(): k<jf> = holderJf

    fun tiHolder(): k<ti> = holderTi

    fun dmHolder(): k<dm> = holderDm

    fun npCHolder(): k<np.c> = holderNpC

    fun ssHHolder(): k<ss.h> = holderSsH

    fun yvBHolder(): k<yv.b> = holderYvB

    fun izHolder(): k<iz> = holderIz

    fun dHolder(): k<d> = holderD

    fun q2Holder(): k<q2> = holderQ2

    fun g5DHolder(): k<g5.d> = holderG5D

    fun i8DHolder(): k<i8.d> = holderI8D

    fun tbHolder(): k<tb> = holderTb

    fun kfHolder(): k<kf> = holderKf

    fun uiHolder(): k<ui> = holderUi

    fun hmHolder(): k<hm> = holderHm

    fun npDHolder(): k<np.d> = holderNpD

    /**
     * ssIHolder sits beside ssGHolder and ssHHolder but draws from a different kind of storage.
     * holderSsI is a lazy property, while holderSsG and holderSsH are k-typed fields, so of these
     * three only the first call to ssIHolder can run a constructor.
     */
    fun ssIHolder(): k<ss.i> = holderSsI

    fun yvCHolder(): k<yv.c> = holderYvC

    fun jzHolder(): k<jz> = holderJz

    fun gHolder(): k<g> = holderG

    fun r2Holder(): k<r2> = holderR2

    fun g5EHolder(): k<g5.e> = holderG5E

    fun m8BHolder(): k<m8.b> = holderM8B

    fun ubHolder(): k<ub> = holderUb

    fun sfFHolder(): k<sf.f> = holderSfF

    fun viHolder(): k<vi> = holderVi

    fun imHolder(): k<im> = holderIm

    fun npEHolder(): k<np.e> = holderNpE

    fun xsHolder(): k<xs> = holderXs

    fun yvDHolder(): k<yv.d> = holderYvD

    fun mzHolder(): k<mz> = holderMz

    fun hHolder(): k<h> = holderH

    fun s2Holder(): k<s2> = holderS2

    fun k5CHolder(): k<k5.c> = holderK5C

    fun m8CHolder(): k<m8.c> = holderM8C

    fun acCHolder(): k<ac.c> = holderAcC

    fun sfGHolder(): k<sf.g> = holderSfG

    fun yiHolder(): k<yi> = holderYi

    fun jmHolder(): k<jm> = holderJm

    fun spDHolder(): k<sp.d> = holderSpD

    fun ysHolder(): k<ys> = holderYs

    fun ewCHolder(): k<ew.c> = holderEwC

    fun nzHolder(): k<nz> = holderNz

    fun iHolder(): k<i> = holderI

    fun u2Holder(): k<u2> = holderU2

    fun k5DHolder(): k<k5.d> = holderK5D

    fun m8DHolder(): k<m8.d> = holderM8D

    fun acDHolder(): k<ac.d> = holderAcD

    fun sfHHolder(): k<sf.h> = holderSfH

    fun ziHolder(): k<zi> = holderZi

    fun mmBHolder(): k<mm.b> = holderMmB

    fun spEHolder(): k<sp.e> = holderSpE

    fun zsHolder(): k<zs> = holderZs

    fun ewDHolder(): k<ew.d> = holderEwD

    fun ozHolder(): k<oz> = holderOz

    fun lHolder(): k<l> = holderL

    fun v2Holder(): k<v2> = holderV2

    fun k5EHolder(): k<k5.e> = holderK5E

    fun n8BHolder(): k<n8.b> = holderN8B

    fun acEHolder(): k<ac.e> = holderAcE

    fun vfHolder(): k<vf> = holderVf

    fun ajHolder(): k<aj> = holderAj

    fun mmCHolder(): k<mm.c> = holderMmC

    fun spFHolder(): k<sp.f> = holderSpF

    fun btHolder(): k<bt> = holderBt

    fun ewEHolder(): k<ew.e> = holderEwE

    fun rzHolder(): k<rz> = holderRz

    fun mHolder(): k<m> = holderM

    fun w2Holder(): k<w2> = holderW2

    fun n5Holder(): k<n5> = holderN5

    fun n8CHolder(): k<n8.c> = holderN8C

    fun dcHolder(): k<dc> = holderDc

    fun wfHolder(): k<wf> = holderWf

    fun fjDHolder(): k<fj.d> = holderFjD

    fun mmDHolder(): k<mm.d> = holderMmD

    fun zpEHolder(): k<zp.e> = holderZpE

    fun ctHolder(): k<ct> = holderCt

    fun hwHolder(): k<hw> = holderHw

    fun szHolder(): k<sz> = holderSz

    fun nHolder(): k<n> = holderN

    fun z2Holder(): k<z2> = holderZ2

    fun o5Holder(): k<o5> = holderO5

    fun n8DHolder(): k<n8.d> = holderN8D

    fun ecHolder(): k<ec> = holderEc

    fun xfHolder(): k<xf> = holderXf

    fun fjEHolder(): k<fj.e> = holderFjE

    fun omCHolder(): k<om.c> = holderOmC

    /**
     * zpFHolder is the last expression-bodied accessor. The CommonLazy accessors that follow use
     * block bodies with an explicit return, which behave the same way and differ only in syntax.
     */
    fun zpFHolder(): k<zp.f> = holderZpF

  /**
   * The CommonLazy fields are private and are exposed through functions of the same name further
   * down. A field and a function may share a name in Kotlin because a call with parentheses
   * resolves to the function and a bare name resolves to the property.
   */
  private val alert: CommonLazy<Alert>

  private val badge: CommonLazy<Badge>

  private val bucket: CommonLazy<Bucket>

  private val cell: CommonLazy<Cell>

  private val corner: CommonLazy<Corner>

  private val flag: CommonLazy<Flag>

  private val gauge: CommonLazy<Gauge>

  private val header: CommonLazy<Header>

  private val mask: CommonLazy<Mask>

  private val anchor: CommonLazy<Anchor>

  private val banner: CommonLazy<Banner>

  private val buffer: CommonLazy<Buffer>

  private val channel: CommonLazy<Channel>

  private val archive: CommonLazy<Archive>

  /**
   * Nested types such as Slot.Primary resolve through the outer class Slot in this package, so
   * every Slot field here depends on that one outer declaration. Renaming Slot means changing all
   * of those fields and their accessors together.
   */
  private val slotPrimary: CommonLazy<Slot.Primary>

  private val slotSecondary: CommonLazy<Slot.Secondary>

  private val slotTertiary: CommonLazy<Slot.Tertiary>

  private val stepTertiary: CommonLazy<Step.Tertiary>

  private val toastPrimary: CommonLazy<Toast.Primary>

  private val toastSecondary: CommonLazy<Toast.Secondary>

  private val toastTertiary: CommonLazy<Toast.Tertiary>

  private val shadowPrimary: CommonLazy<Shadow.Primary>

  private val shadowSecondary: CommonLazy<Shadow.Secondary>

  private val shadowTertiary: CommonLazy<Shadow.Tertiary>

  private val spinnerPrimary: CommonLazy<Spinner.Primary>

  private val ribbonPrimary: CommonLazy<Ribbon.Primary>

  private val ribbonSecondary: CommonLazy<Ribbon.Secondary>

  private val row: CommonLazy<Row>

  private val stickerPrimary: CommonLazy<Sticker.Primary>

  /**
   * This field holds the outer Beacon class itself. It is the same class whose nested Primary,
   * Secondary and Tertiary types are held by holderBeaconPrimary and its siblings in the JmLazy
   * block, because both spellings resolve to one declaration in this package. The util-block
   * BeaconHead is a separate class.
   */
  private val beacon: CommonLazy<Beacon>

  private val bundle: CommonLazy<Bundle>

  private val chart: CommonLazy<Chart>

  private val ripple: CommonLazy<Ripple>

  private val arrow: CommonLazy<Arrow>

  private val region: CommonLazy<Region>

  private val asset: CommonLazy<Asset>

  private val binding: CommonLazy<Binding>

  private val button: CommonLazy<Button>

  private val shapePrimary: CommonLazy<Shape.Primary>

  private val block: CommonLazy<Block>

  private val canvas: CommonLazy<Canvas>

  private val chip: CommonLazy<Chip>

  private val thumbPrimary: CommonLazy<Thumb.Primary>

  private val triggerSecondary: CommonLazy<Trigger.Secondary>

  private val sheetSecondary: CommonLazy<Sheet.Secondary>

  private val sheetTertiary: CommonLazy<Sheet.Tertiary>

  private val filter: CommonLazy<Filter>

  private val footer: CommonLazy<Footer>

  private val grid: CommonLazy<Grid>

  private val spanPrimary: CommonLazy<Span.Primary>

  private val signalPrimary: CommonLazy<Signal.Primary>

  private val strokePrimary: CommonLazy<Stroke.Primary>

  private val strokeSecondary: CommonLazy<Stroke.Secondary>

  private val border: CommonLazy<Border>

  private val caption: CommonLazy<Caption>

  private val accent: CommonLazy<Accent>

  private val marker: CommonLazy<Marker>

  private val tooltipPrimary: CommonLazy<Tooltip.Primary>

  private val tooltipSecondary: CommonLazy<Tooltip.Secondary>

  private val tooltipTertiary: CommonLazy<Tooltip.Tertiary>

  private val tintPrimary: CommonLazy<Tint.Primary>

  private val sliderPrimary: CommonLazy<Slider.Primary>

  private val sliderSecondary: CommonLazy<Slider.Secondary>

  private val sliderTertiary: CommonLazy<Slider.Tertiary>

  private val trayPrimary: CommonLazy<Tray.Primary>

  private val ruler: CommonLazy<Ruler>

  private val action: CommonLazy<Action>

  private val avatar: CommonLazy<Avatar>

  private val bound: CommonLazy<Bound>

  private val card: CommonLazy<Card>

  private val scale: CommonLazy<Scale>

  private val scroll: CommonLazy<Scroll>

  private val section: CommonLazy<Section>

  private val selector: CommonLazy<Selector>

  private val adapter: CommonLazy<Adapter>

  private val axis: CommonLazy<Axis>

  private val bridge: CommonLazy<Bridge>

  private val carousel: CommonLazy<Carousel>

  /**
   * Inside this function, the bare name accent resolves to the private property, not back to the
   * function, because only a call with parentheses selects the function. The body therefore
   * returns the stored holder instead of recursing. The same holds for every block-bodied accessor
   * below.
   */
  fun accent(): CommonLazy<Accent> {
      return accent
  }

  fun action(): CommonLazy<Action> {
      return action
  }

  fun adapter(): CommonLazy<Adapter> {
      return adapter
  }

  fun alert(): CommonLazy<Alert> {
      return alert
  }

  fun anchor(): CommonLazy<Anchor> {
      return anchor
  }

  fun archive(): CommonLazy<Archive> {
      return archive
  }

  /**
   * The accessors are not in the declaration order of the fields they return, and they do not need
   * to be. Kotlin resolves member functions and properties regardless of their position in the
   * class, so a new accessor can go anywhere.
   */
  fun shadowPrimary(): CommonLazy<Shadow.Primary> {
      return shadowPrimary
  }

  fun arrow(): CommonLazy<Arrow> {
      return arrow
  }

  fun asset(): CommonLazy<Asset> {
      return asset
  }

  fun shapePrimary(): CommonLazy<Shape.Primary> {
      return shapePrimary
  }

  fun sheetSecondary(): CommonLazy<Sheet.Secondary> {
      return sheetSecondary
  }

  fun signalPrimary(): CommonLazy<Signal.Primary> {
      return signalPrimary
  }

  fun sliderPrimary(): CommonLazy<Slider.Primary> {
      return sliderPrimary
  }

  fun avatar(): CommonLazy<Avatar> {
      return avatar
  }

  fun axis(): CommonLazy<Axis> {
      return axis
  }

  fun badge(): CommonLazy<Badge> {
      return badge
  }

  fun banner(): CommonLazy<Banner> {
      return banner
  }

  fun slotPrimary(): CommonLazy<Slot.Primary> {
      return slotPrimary
  }

  fun shadowSecondary(): CommonLazy<Shadow.Secondary> {
      return shadowSecondary
  }

  fun beacon(): CommonLazy<Beacon> {
      return beacon
  }

  fun binding(): CommonLazy<Binding> {
      return binding
  }

  fun block(): CommonLazy<Block> {
      return block
  }

  fun sheetTertiary(): CommonLazy<Sheet.Tertiary> {
      return sheetTertiary
  }

  fun border(): CommonLazy<Border> {
      return border
  }

  fun sliderSecondary(): CommonLazy<Slider.Secondary> {
      return sliderSecondary
  }

  fun bound(): CommonLazy<Bound> {
      return bound
  }

  fun bridge(): CommonLazy<Bridge> {
      return bridge
  }

  fun bucket(): CommonLazy<Bucket> {
      return bucket
  }

  fun buffer(): CommonLazy<Buffer> {
      return buffer
  }

  fun slotSecondary(): CommonLazy<Slot.Secondary> {
      return slotSecondary
  }

  fun shadowTertiary(): CommonLazy<Shadow.Tertiary> {
      return shadowTertiary
  }

  fun bundle(): CommonLazy<Bundle> {
      return bundle
  }

  /**
   * Each call returns the identical CommonLazy reference stored in the field, so the results of
   * two calls are equal by reference. Keeping a returned holder gives the same object as calling
   * the accessor again later.
   */
  fun button(): CommonLazy<Button> {
      return button
  }

  fun canvas(): CommonLazy<Canvas> {
      return canvas
  }

  fun spanPrimary(): CommonLazy<Span.Primary> {
      return spanPrimary
  }

  fun caption(): CommonLazy<Caption> {
      return caption
  }

  fun sliderTertiary(): CommonLazy<Slider.Tertiary> {
      return sliderTertiary
  }

  fun card(): CommonLazy<Card> {
      return card
  }

  fun carousel(): CommonLazy<Carousel> {
      return carousel
  }

  fun cell(): CommonLazy<Cell> {
      return cell
  }

  fun channel(): CommonLazy<Channel> {
      return channel
  }

  fun slotTertiary(): CommonLazy<Slot.Tertiary> {
      return slotTertiary
  }

  fun spinnerPrimary(): CommonLazy<Spinner.Primary> {
      return spinnerPrimary
  }

  fun chart(): CommonLazy<Chart> {
      return chart
  }

  fun checkbox(): CommonLazy<Checkbox> {
      return checkbox
  }

  fun chip(): CommonLazy<Chip> {
      return chip
  }

  fun spanSecondary(): CommonLazy<Span.Secondary> {
      return spanSecondary
  }

  fun circle(): CommonLazy<Circle> {
      return circle
  }

  fun stackPrimary(): CommonLazy<Stack.Primary> {
      return stackPrimary
  }

  fun clip(): CommonLazy<Clip> {
      return clip
  }

  fun column(): CommonLazy<Column> {
      return column
  }

  fun corner(): CommonLazy<Corner> {
      return corner
  }

  fun counter(): CommonLazy<Counter> {
      return counter
  }

  fun stepPrimary(): CommonLazy<Step.Primary> {
      return stepPrimary
  }

  fun spinnerSecondary(): CommonLazy<Spinner.Secondary> {
      return spinnerSecondary
  }

  fun stripePrimary(): CommonLazy<Stripe.Primary> {
      return stripePrimary
  }

  fun cursor(): CommonLazy<Cursor> {
      return cursor
  }

  fun curve(): CommonLazy<Curve> {
      return curve
  }

  fun spanTertiary(): CommonLazy<Span.Tertiary> {
      return spanTertiary
  }

  fun strokePrimary(): CommonLazy<Stroke.Primary> {
      return strokePrimary
  }

  fun stackSecondary(): CommonLazy<Stack.Secondary> {
      return stackSecondary
  }

  fun stylePrimary(): CommonLazy<Style.Primary> {
      return stylePrimary
  }

  fun dial(): CommonLazy<Dial> {
      return dial
  }

  fun divider(): CommonLazy<Divider> {
      return divider
  }

  fun dock(): CommonLazy<Dock> {
      return dock
  }

  fun stepSecondary(): CommonLazy<Step.Secondary> {
      return stepSecondary
  }

  fun spinnerTertiary(): CommonLazy<Spinner.Tertiary> {
      return spinnerTertiary
  }

  fun stripeSecondary(): CommonLazy<Stripe.Secondary> {
      return stripeSecondary
  }

  fun drawer(): CommonLazy<Drawer> {
      return drawer
  }

  fun edge(): CommonLazy<Edge> {
      return edge
  }

  fun effect(): CommonLazy<Effect> {
      return effect
  }

  fun strokeSecondary(): CommonLazy<Stroke.Secondary> {
      return strokeSecondary
  }

  fun stackTertiary(): CommonLazy<Stack.Tertiary> {
      return stackTertiary
  }

  fun styleSecondary(): CommonLazy<Style.Secondary> {
      return styleSecondary
  }

  fun element(): CommonLazy<Element> {
      return element
  }

  fun emblem(): CommonLazy<Emblem> {
      return emblem
  }

  fun entry(): CommonLazy<Entry> {
      return entry
  }

  fun stepTertiary(): CommonLazy<Step.Tertiary> {
      return stepTertiary
  }

  fun surfacePrimary(): CommonLazy<Surface.Primary> {
      return surfacePrimary
  }

  fun stripeTertiary(): CommonLazy<Stripe.Tertiary> {
      return stripeTertiary
  }

  fun fade(): CommonLazy<Fade> {
      return fade
  }

  fun form(): CommonLazy<Form> {
      return form
  }

  fun filter(): CommonLazy<Filter> {
      return filter
  }

  fun strokeTertiary(): CommonLazy<Stroke.Tertiary> {
      return strokeTertiary
  }

  fun swatchPrimary(): CommonLazy<Swatch.Primary> {
      return swatchPrimary
  }

  fun styleTertiary(): CommonLazy<Style.Tertiary> {
      return styleTertiary
  }

  fun flag(): CommonLazy<Flag> {
      return flag
  }

  fun flow(): CommonLazy<Flow> {
      return flow
  }

  fun switchPrimary(): CommonLazy<Switch.Primary> {
      return switchPrimary
  }

  fun surfaceSecondary(): CommonLazy<Surface.Secondary> {
      return surfaceSecondary
  }

  fun tabPrimary(): CommonLazy<Tab.Primary> {
      return tabPrimary
  }

  fun focus(): CommonLazy<Focus> {
      return focus
  }

  fun font(): CommonLazy<Font> {
      return font
  }

  fun footer(): CommonLazy<Footer> {
      return footer
  }

  fun frame(): CommonLazy<Frame> {
      return frame
  }

  fun swatchSecondary(): CommonLazy<Swatch.Secondary> {
      return swatchSecondary
  }

  fun gallery(): CommonLazy<Gallery> {
      return gallery
  }

  fun gauge(): CommonLazy<Gauge> {
      return gauge
  }

  fun gesture(): CommonLazy<Gesture> {
      return gesture
  }

  fun switchSecondary(): CommonLazy<Switch.Secondary> {
      return switchSecondary
  }

  fun surfaceTertiary(): CommonLazy<Surface.Tertiary> {
      return surfaceTertiary
  }

  fun tabSecondary(): CommonLazy<Tab.Secondary> {
      return tabSecondary
  }

  fun glyph(): CommonLazy<Glyph> {
      return glyph
  }

  fun gradient(): CommonLazy<Gradient> {
      return gradient
  }

  fun grid(): CommonLazy<Grid> {
      return grid
  }

  fun group(): CommonLazy<Group> {
      return group
  }

  fun swatchTertiary(): CommonLazy<Swatch.Tertiary> {
      return swatchTertiary
  }

  fun handle(): CommonLazy<Handle> {
      return handle
  }

  fun header(): CommonLazy<Header> {
      return header
  }

  fun hint(): CommonLazy<Hint> {
      return hint
  }

  fun switchTertiary(): CommonLazy<Switch.Tertiary> {
      return switchTertiary
  }

  fun tagPrimary(): CommonLazy<Tag.Primary> {
      return tagPrimary
  }

  fun tabTertiary(): CommonLazy<Tab.Tertiary> {
      return tabTertiary
  }

  fun tablePrimary(): CommonLazy<Table.Primary> {
      return tablePrimary
  }

  fun icon(): CommonLazy<Icon> {
      return icon
  }

  fun indicator(): CommonLazy<Indicator> {
      return indicator
  }

  fun input(): CommonLazy<Input> {
      return input
  }

  fun inset(): CommonLazy<Inset> {
      return inset
  }

  fun item(): CommonLazy<Item> {
      return item
  }

  fun label(): CommonLazy<Label> {
      return label
  }

  fun layer(): CommonLazy<Layer> {
      return layer
  }

  fun layout(): CommonLazy<Layout> {
      return layout
  }

  fun tagSecondary(): CommonLazy<Tag.Secondary> {
      return tagSecondary
  }

  fun themePrimary(): CommonLazy<Theme.Primary> {
      return themePrimary
  }

  fun tableSecondary(): CommonLazy<Table.Secondary> {
      return tableSecondary
  }

  /**
   * The field behind thumbPrimary stays private, and this function is its only exposure in the
   * class. Changing the field's declared type means changing this return type to match, or the
   * return statement stops compiling.
   */
  fun thumbPrimary(): CommonLazy<Thumb.Primary> {
      return thumbPrimary
  }

  fun lens(): CommonLazy<Lens> {
      return lens
  }

  fun tilePrimary(): CommonLazy<Tile.Primary> {
      return tilePrimary
  }

  fun line(): CommonLazy<Line> {
      return line
  }

  fun timerPrimary(): CommonLazy<Timer.Primary> {
      return timerPrimary
  }

  fun link(): CommonLazy<Link> {
      return link
  }

  fun toastPrimary(): CommonLazy<Toast.Primary> {
      return toastPrimary
  }

  fun margin(): CommonLazy<Margin> {
      return margin
  }

  fun tagTertiary(): CommonLazy<Tag.Tertiary> {
      return tagTertiary
  }

  fun themeSecondary(): CommonLazy<Theme.Secondary> {
      return themeSecondary
  }

  fun tableTertiary(): CommonLazy<Table.Tertiary> {
      return tableTertiary
  }

  fun thumbSecondary(): CommonLazy<Thumb.Secondary> {
      return thumbSecondary
  }

  fun togglePrimary(): CommonLazy<Toggle.Primary> {
      return togglePrimary
  }

  fun tileSecondary(): CommonLazy<Tile.Secondary> {
      return tileSecondary
  }

  fun marker(): CommonLazy<Marker> {
      return marker
  }

  fun timerSecondary(): CommonLazy<Timer.Secondary> {
      return timerSecondary
  }

  fun mask(): CommonLazy<Mask> {
      return mask
  }

  fun toastSecondary(): CommonLazy<Toast.Secondary> {
      return toastSecondary
  }

  fun menu(): CommonLazy<Menu> {
      return menu
  }

  fun meter(): CommonLazy<Meter> {
      return meter
  }

  fun themeTertiary(): CommonLazy<Theme.Tertiary> {
      return themeTertiary
  }

  fun motion(): CommonLazy<Motion> {
      return motion
  }

  fun thumbTertiary(): CommonLazy<Thumb.Tertiary> {
      return thumbTertiary
  }

  fun toggleSecondary(): CommonLazy<Toggle.Secondary> {
      return toggleSecondary
  }

  fun tileTertiary(): CommonLazy<Tile.Tertiary> {
      return tileTertiary
  }

  fun tooltipPrimary(): CommonLazy<Tooltip.Primary> {
      return tooltipPrimary
  }

  fun timerTertiary(): CommonLazy<Timer.Tertiary> {
      return timerTertiary
  }

  fun node(): CommonLazy<Node> {
      return node
  }

  fun toastTertiary(): CommonLazy<Toast.Tertiary> {
      return toastTertiary
  }

  fun tokenPrimary(): CommonLazy<Token.Primary> {
      return tokenPrimary
  }

  fun note(): CommonLazy<Note> {
      return note
  }

  fun trackPrimary(): CommonLazy<Track.Primary> {
      return trackPrimary
  }

  fun offset(): CommonLazy<Offset> {
      return offset
  }

  fun triggerPrimary(): CommonLazy<Trigger.Primary> {
      return triggerPrimary
  }

  fun toggleTertiary(): CommonLazy<Toggle.Tertiary> {
      return toggleTertiary
  }

  fun opacity(): CommonLazy<Opacity> {
      return opacity
  }

  fun tooltipSecondary(): CommonLazy<Tooltip.Secondary> {
      return tooltipSecondary
  }

  fun variablePrimary(): CommonLazy<Variable.Primary> {
      return variablePrimary
  }

  fun outline(): CommonLazy<Outline> {
      return outline
  }

  fun overlay(): CommonLazy<Overlay> {
      return overlay
  }

  fun tokenSecondary(): CommonLazy<Token.Secondary> {
      return tokenSecondary
  }

  fun padding(): CommonLazy<Padding> {
      return padding
  }

  fun trackSecondary(): CommonLazy<Track.Secondary> {
      return trackSecondary
  }

  fun page(): CommonLazy<Page> {
      return page
  }

  fun triggerSecondary(): CommonLazy<Trigger.Secondary> {
      return triggerSecondary
  }

  fun vectorPrimary(): CommonLazy<Vector.Primary> {
      return vectorPrimary
  }

  fun palette(): CommonLazy<Palette> {
      return palette
  }

  fun tooltipTertiary(): CommonLazy<Tooltip.Tertiary> {
      return tooltipTertiary
  }

  fun variableSecondary(): CommonLazy<Variable.Secondary> {
      return variableSecondary
  }

  fun pane(): CommonLazy<Pane> {
      return pane
  }

  fun panel(): CommonLazy<Panel> {
      return panel
  }

  fun tokenTertiary(): CommonLazy<Token.Tertiary> {
      return tokenTertiary
  }

  fun path(): CommonLazy<Path> {
      return path
  }

  fun trackTertiary(): CommonLazy<Track.Tertiary> {
      return trackTertiary
  }

  fun pattern(): CommonLazy<Pattern> {
      return pattern
  }

  fun triggerTertiary(): CommonLazy<Trigger.Tertiary> {
      return triggerTertiary
  }

  fun vectorSecondary(): CommonLazy<Vector.Secondary> {
      return vectorSecondary
  }

  fun picker(): CommonLazy<Picker> {
      return picker
  }

  fun wavePrimary(): CommonLazy<Wave.Primary> {
      return wavePrimary
  }

  fun variableTertiary(): CommonLazy<Variable.Tertiary> {
      return variableTertiary
  }

  fun pivot(): CommonLazy<Pivot> {
      return pivot
  }

  fun point(): CommonLazy<Point> {
      return point
  }

  fun popup(): CommonLazy<Popup> {
      return popup
  }

  fun prompt(): CommonLazy<Prompt> {
      return prompt
  }

  fun radius(): CommonLazy<Radius> {
      return radius
  }

  fun range(): CommonLazy<Range> {
      return range
  }

  fun widgetPrimary(): CommonLazy<Widget.Primary> {
      return widgetPrimary
  }

  fun vectorTertiary(): CommonLazy<Vector.Tertiary> {
      return vectorTertiary
  }

  fun zonePrimary(): CommonLazy<Zone.Primary> {
      return zonePrimary
  }

  fun waveSecondary(): CommonLazy<Wave.Secondary> {
      return waveSecondary
  }

  /**
   * rating closes the accessor list. Like the other accessors, it takes no parameters and only
   * reads a val, so calling it does not change the registry's state.
   */
  fun rating(): CommonLazy<Rating> {
      return rating
  }
}
