package com.calsatra.android.registry

import com.calsatra.android.jm.Lazy

/**
 * Registry holding one holder per component, grouped by family in Primary, Secondary, Tertiary
 * order. Every holder's Lazy is com.calsatra.android.jm.Lazy, not kotlin.Lazy, because an
 * explicit import takes precedence over Kotlin's default imports. Removing that import would
 * retype every field here as kotlin.Lazy.
 */
class ComponentRegistry {
    /**
     * Names written as Owner.Primary refer to types nested inside their owner class. Names like
     * AlderPrimary refer to top-level types. Neither kind is imported, so both must resolve from
     * this package, and moving any of them to another package requires adding an import here.
     */
    private val holderAcaciaSecondary: Lazy<Acacia.Secondary>
    private val holderAcaciaTertiary: Lazy<Acacia.Tertiary>

    private val holderAlderPrimary: Lazy<AlderPrimary>

    private val holderAlderSecondary: Lazy<AlderSecondary>

    private val holderAlderTertiary: Lazy<AlderTertiary>
    private val holderAlmondPrimary: Lazy<Almond.Primary>
    private val holderAlmondSecondary: Lazy<Almond.Secondary>
    private val holderAlmondTertiary: Lazy<Almond.Tertiary>
    private val holderAtollPrimary: Lazy<AtollPrimary>
    private val holderAtollSecondary: Lazy<AtollSecondary>
    private val holderAtollTertiary: Lazy<AtollTertiary>

    private val holderAnchorPrimary: Lazy<AnchorPrimary>
    private val holderAnchorSecondary: Lazy<AnchorSecondary>
    private val holderAnchorTertiary: Lazy<AnchorTertiary>
    private val holderApplePrimary: Lazy<ApplePrimary>
    private val holderAppleSecondary: Lazy<AppleSecondary>
    private val holderAppleTertiary: Lazy<AppleTertiary>
    private val holderArborPrimary: Lazy<ArborPrimary>
    private val holderArborSecondary: Lazy<ArborSecondary>

    private val holderArborTertiary: Lazy<ArborTertiary>
    private val holderAzurePrimary: Lazy<Azure.Primary>
    private val holderAzureSecondary: Lazy<Azure.Secondary>
    private val holderAzureTertiary: Lazy<Azure.Tertiary>
    private val holderBadgerPrimary: Lazy<BadgerPrimary>
    private val holderBadgerSecondary: Lazy<BadgerSecondary>
    private val holderBadgerTertiary: Lazy<BadgerTertiary>
    private val holderBambooPrimary: Lazy<BambooPrimary>
    private val holderBambooSecondary: Lazy<BambooSecondary>
    private val holderBambooTertiary: Lazy<BambooTertiary>

    private val holderBasaltPrimary: Lazy<Basalt.Primary>
    private val holderBasaltSecondary: Lazy<Basalt.Secondary>
    private val holderBasaltTertiary: Lazy<Basalt.Tertiary>
    private val holderBeaconPrimary: Lazy<Beacon.Primary>
    private val holderBeaconSecondary: Lazy<Beacon.Secondary>
    private val holderBeaconTertiary: Lazy<Beacon.Tertiary>
    private val holderBeechPrimary: Lazy<Beech.Primary>
    private val holderBeechSecondary: Lazy<Beech.Secondary>
    private val holderBeechTertiary: Lazy<Beech.Tertiary>
    private val holderBirchPrimary: Lazy<Birch.Primary>
    private val holderBirchSecondary: Lazy<Birch.Secondary>
    private val holderBirchTertiary: Lazy<Birch.Tertiary>
    private val holderBisonPrimary: Lazy<Bison.Primary>
    private val holderBisonSecondary: Lazy<Bison.Secondary>
    private val holderBisonTertiary: Lazy<Bison.Tertiary>

    private val holderBramblePrimary: Lazy<Bramble.Primary>
    private val holderBrambleSecondary: Lazy<Bramble.Secondary>
    private val holderBrambleTertiary: Lazy<Bramble.Tertiary>

    private val holderBronzePrimary: Lazy<BronzePrimary>
    private val holderBronzeSecondary: Lazy<BronzeSecondary>
    private val holderBronzeTertiary: Lazy<BronzeTertiary>

    private val holderCanyonPrimary: Lazy<Canyon.Primary>
    private val holderCanyonSecondary: Lazy<Canyon.Secondary>
    private val holderCanyonTertiary: Lazy<Canyon.Tertiary>

    private val holderCedarPrimary: Lazy<Cedar.Primary>
    private val holderCedarSecondary: Lazy<Cedar.Secondary>
    private val holderCedarTertiary: Lazy<Cedar.Tertiary>

    private val holderCobaltPrimary: Lazy<Cobalt.Primary>
    private val holderCobaltSecondary: Lazy<Cobalt.Secondary>
    private val holderCobaltTertiary: Lazy<Cobalt.Tertiary>

    private val holderCometPrimary: Lazy<CometPrimary>
    private val holderCometSecondary: Lazy<CometSecondary>
    private val holderCometTertiary: Lazy<CometTertiary>
    private val holderCopperPrimary: Lazy<CopperPrimary>
    private val holderCopperSecondary: Lazy<CopperSecondary>
    private val holderCopperTertiary: Lazy<CopperTertiary>
    private val holderCoralPrimary: Lazy<Coral.Primary>
    private val holderCoralSecondary: Lazy<Coral.Secondary>
    private val holderCoralTertiary: Lazy<Coral.Tertiary>
    private val holderCypressPrimary: Lazy<CypressPrimary>
    private val holderCypressSecondary: Lazy<CypressSecondary>
    private val holderCypressTertiary: Lazy<CypressTertiary>

    private val holderDriftPrimary: Lazy<Drift.Primary>
    private val holderDriftSecondary: Lazy<Drift.Secondary>
    private val holderDriftTertiary: Lazy<Drift.Tertiary>

    private val holderDunePrimary: Lazy<Dune.Primary>
    private val holderDuneSecondary: Lazy<Dune.Secondary>
    private val holderDuneTertiary: Lazy<Dune.Tertiary>

    private val holderEmberPrimary: Lazy<Ember.Primary>
    private val holderEmberSecondary: Lazy<Ember.Secondary>
    private val holderEmberTertiary: Lazy<Ember.Tertiary>

    private val holderFalconPrimary: Lazy<FalconPrimary>
    private val holderFalconSecondary: Lazy<FalconSecondary>
    private val holderFalconTertiary: Lazy<FalconTertiary>

    private val holderFernPrimary: Lazy<FernPrimary>
    private val holderFernSecondary: Lazy<FernSecondary>
    private val holderFernTertiary: Lazy<FernTertiary>

    private val holderFjordPrimary: Lazy<Fjord.Primary>
    private val holderFjordSecondary: Lazy<Fjord.Secondary>
    private val holderFjordTertiary: Lazy<Fjord.Tertiary>

    private val holderFlintPrimary: Lazy<FlintPrimary>
    private val holderFlintSecondary: Lazy<FlintSecondary>
    private val holderFlintTertiary: Lazy<FlintTertiary>

    private val holderGarnetPrimary: Lazy<Garnet.Primary>
    private val holderGarnetSecondary: Lazy<Garnet.Secondary>
    private val holderGarnetTertiary: Lazy<Garnet.Tertiary>

    private val holderGlacierPrimary: Lazy<GlacierPrimary>
    private val holderGlacierSecondary: Lazy<GlacierSecondary>
    private val holderGlacierTertiary: Lazy<GlacierTertiary>

    private val holderGranitePrimary: Lazy<GranitePrimary>
    private val holderGraniteSecondary: Lazy<GraniteSecondary>
    private val holderGraniteTertiary: Lazy<GraniteTertiary>

    private val holderHarborPrimary: Lazy<HarborPrimary>
    private val holderHarborSecondary: Lazy<HarborSecondary>
    private val holderHarborTertiary: Lazy<HarborTertiary>

    private val holderGravelPrimary: Lazy<Gravel.Primary>
    private val holderGravelSecondary: Lazy<Gravel.Secondary>
    private val holderGravelTertiary: Lazy<Gravel.Tertiary>

    private val holderHeronPrimary: Lazy<Heron.Primary>
    private val holderHeronSecondary: Lazy<Heron.Secondary>
    private val holderHeronTertiary: Lazy<Heron.Tertiary>

    private val holderHarvestPrimary: Lazy<Harvest.Primary>
    private val holderHarvestSecondary: Lazy<Harvest.Secondary>
    private val holderHarvestTertiary: Lazy<Harvest.Tertiary>

    private val holderIndigoPrimary: Lazy<Indigo.Primary>
    private val holderIndigoSecondary: Lazy<Indigo.Secondary>
    private val holderIndigoTertiary: Lazy<Indigo.Tertiary>

    private val holderInletPrimary: Lazy<Inlet.Primary>
    private val holderInletSecondary: Lazy<Inlet.Secondary>
    private val holderInletTertiary: Lazy<Inlet.Tertiary>

    private val holderIvoryPrimary: Lazy<IvoryPrimary>
    private val holderIvorySecondary: Lazy<IvorySecondary>
    private val holderIvoryTertiary: Lazy<IvoryTertiary>

    private val holderKilnPrimary: Lazy<KilnPrimary>
    private val holderKilnSecondary: Lazy<KilnSecondary>
    private val holderKilnTertiary: Lazy<KilnTertiary>

    private val holderJettyPrimary: Lazy<JettyPrimary>
    private val holderJettySecondary: Lazy<JettySecondary>
    private val holderJettyTertiary: Lazy<JettyTertiary>

    private val holderKelpPrimary: Lazy<Kelp.Primary>
    private val holderKelpSecondary: Lazy<Kelp.Secondary>
    private val holderKelpTertiary: Lazy<Kelp.Tertiary>

    private val holderKestrelPrimary: Lazy<Kestrel.Primary>
    private val holderKestrelSecondary: Lazy<Kestrel.Secondary>
    private val holderKestrelTertiary: Lazy<Kestrel.Tertiary>

    private val holderLagoonPrimary: Lazy<Lagoon.Primary>
    private val holderLagoonSecondary: Lazy<Lagoon.Secondary>
    private val holderLagoonTertiary: Lazy<Lagoon.Tertiary>

    private val holderLarchPrimary: Lazy<Larch.Primary>
    private val holderLarchSecondary: Lazy<Larch.Secondary>
    private val holderLarchTertiary: Lazy<Larch.Tertiary>

    private val holderLanternPrimary: Lazy<LanternPrimary>

    private val holderLanternSecondary: Lazy<LanternSecondary>
    private val holderLanternTertiary: Lazy<LanternTertiary>

    private val holderLotusPrimary: Lazy<Lotus.Primary>
    private val holderLotusSecondary: Lazy<Lotus.Secondary>
    private val holderLotusTertiary: Lazy<Lotus.Tertiary>

    private val holderMarshPrimary: Lazy<Marsh.Primary>
    private val holderMarshSecondary: Lazy<Marsh.Secondary>
    private val holderMarshTertiary: Lazy<Marsh.Tertiary>

    private val holderMaplePrimary: Lazy<Maple.Primary>
    private val holderMapleSecondary: Lazy<Maple.Secondary>
    private val holderMapleTertiary: Lazy<Maple.Tertiary>

    private val holderMarblePrimary: Lazy<Marble.Primary>
    private val holderMarbleSecondary: Lazy<Marble.Secondary>
    private val holderMarbleTertiary: Lazy<Marble.Tertiary>

    private val holderMeadowPrimary: Lazy<MeadowPrimary>
    private val holderMeadowSecondary: Lazy<MeadowSecondary>
    private val holderMeadowTertiary: Lazy<MeadowTertiary>

    private val holderMesaPrimary: Lazy<Mesa.Primary>
    private val holderMesaSecondary: Lazy<Mesa.Secondary>
    private val holderMesaTertiary: Lazy<Mesa.Tertiary>

    private val holderObsidianPrimary: Lazy<ObsidianPrimary>
    private val holderObsidianSecondary: Lazy<ObsidianSecondary>
    private val holderObsidianTertiary: Lazy<ObsidianTertiary>

    private val holderOnyxPrimary: Lazy<OnyxPrimary>
    private val holderOnyxSecondary: Lazy<OnyxSecondary>
    private val holderOnyxTertiary: Lazy<OnyxTertiary>

    private val holderOrchidPrimary: Lazy<OrchidPrimary>
    private val holderOrchidSecondary: Lazy<OrchidSecondary>
    private val holderOrchidTertiary: Lazy<OrchidTertiary>

    private val holderOspreyPrimary: Lazy<Osprey.Primary>
    private val holderOspreySecondary: Lazy<Osprey.Secondary>
    private val holderOspreyTertiary: Lazy<Osprey.Tertiary>

    private val holderPebblePrimary: Lazy<Pebble.Primary>
    private val holderPebbleSecondary: Lazy<Pebble.Secondary>
    private val holderPebbleTertiary: Lazy<Pebble.Tertiary>

    private val holderPinePrimary: Lazy<Pine.Primary>
    private val holderPineSecondary: Lazy<Pine.Secondary>
    private val holderPineTertiary: Lazy<Pine.Tertiary>

    private val holderPoplarPrimary: Lazy<PoplarPrimary>
    private val holderPoplarSecondary: Lazy<PoplarSecondary>
    private val holderPoplarTertiary: Lazy<PoplarTertiary>

    private val holderQuartzPrimary: Lazy<QuartzPrimary>
    private val holderQuartzSecondary: Lazy<QuartzSecondary>
    private val holderQuartzTertiary: Lazy<QuartzTertiary>

    private val holderRookPrimary: Lazy<RookPrimary>
    private val holderRookSecondary: Lazy<RookSecondary>
    private val holderRookTertiary: Lazy<RookTertiary>

    private val holderReefPrimary: Lazy<Reef.Primary>
    private val holderReefSecondary: Lazy<Reef.Secondary>
    private val holderReefTertiary: Lazy<Reef.Tertiary>

    private val holderRidgePrimary: Lazy<Ridge.Primary>
    private val holderRidgeSecondary: Lazy<Ridge.Secondary>
    private val holderRidgeTertiary: Lazy<Ridge.Tertiary>

    private val holderRapidsPrimary: Lazy<Rapids.Primary>
    private val holderRapidsSecondary: Lazy<Rapids.Secondary>
    private val holderRapidsTertiary: Lazy<Rapids.Tertiary>

    private val holderSaffronPrimary: Lazy<SaffronPrimary>
    private val holderSaffronSecondary: Lazy<SaffronSecondary>
    private val holderSaffronTertiary: Lazy<SaffronTertiary>

    private val holderSandbarPrimary: Lazy<SandbarPrimary>
    private val holderSandbarSecondary: Lazy<SandbarSecondary>
    private val holderSandbarTertiary: Lazy<SandbarTertiary>

    private val holderSequoiaPrimary: Lazy<SequoiaPrimary>
    private val holderSequoiaSecondary: Lazy<SequoiaSecondary>
    private val holderSequoiaTertiary: Lazy<SequoiaTertiary>

    private val holderShoalPrimary: Lazy<Shoal.Primary>
    private val holderShoalSecondary: Lazy<Shoal.Secondary>
    private val holderShoalTertiary: Lazy<Shoal.Tertiary>

    private val holderSlatePrimary: Lazy<SlatePrimary>
    private val holderSlateSecondary: Lazy<SlateSecondary>
    private val holderSlateTertiary: Lazy<SlateTertiary>

    private val holderSparrowPrimary: Lazy<SparrowPrimary>
    private val holderSparrowSecondary: Lazy<SparrowSecondary>
    private val holderSparrowTertiary: Lazy<SparrowTertiary>

    private val holderSprucePrimary: Lazy<SprucePrimary>
    private val holderSpruceSecondary: Lazy<SpruceSecondary>
    private val holderSpruceTertiary: Lazy<SpruceTertiary>

    private val holderSummitPrimary: Lazy<SummitPrimary>
    private val holderSummitSecondary: Lazy<SummitSecondary>
    private val holderSummitTertiary: Lazy<SummitTertiary>

    private val holderThistlePrimary: Lazy<Thistle.Primary>
    private val holderThistleSecondary: Lazy<Thistle.Secondary>
    private val holderThistleTertiary: Lazy<Thistle.Tertiary>

    private val holderTopazPrimary: Lazy<Topaz.Primary>
    private val holderTopazSecondary: Lazy<Topaz.Secondary>
    private val holderTopazTertiary: Lazy<Topaz.Tertiary>

    private val holderTundraPrimary: Lazy<TundraPrimary>
    private val holderTundraSecondary: Lazy<TundraSecondary>
    private val holderTundraTertiary: Lazy<TundraTertiary>

    private val holderValleyPrimary: Lazy<ValleyPrimary>
    private val holderValleySecondary: Lazy<ValleySecondary>
    private val holderValleyTertiary: Lazy<ValleyTertiary>

    private val holderWalnutPrimary: Lazy<WalnutPrimary>
    private val holderWalnutSecondary: Lazy<WalnutSecondary>
    private val holderWalnutTertiary: Lazy<WalnutTertiary>

    private val holderWharfPrimary: Lazy<WharfPrimary>
    private val holderWharfSecondary: Lazy<WharfSecondary>
    private val holderWharfTertiary: Lazy<WharfTertiary>

    private val holderZephyrPrimary: Lazy<ZephyrPrimary>
    private val holderZephyrSecondary: Lazy<ZephyrSecondary>
    private val holderZephyrTertiary: Lazy<ZephyrTertiary>
}
