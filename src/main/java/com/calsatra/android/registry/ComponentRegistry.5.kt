package com.calsatra.android.registry

import com.calsatra.android.common.Lazy

// This file shows part of the ComponentRegistry class: the lazily created holders
// of its registered components. The other parts of the class declare the remaining
// members, which this part reads by name only.
class ComponentRegistry {
  /**
   * Every holder is a private val, so it is assigned once and callers can read it but never
   * replace it. Each getter hands back that same reference for the registry's whole lifetime, so
   * all callers share one holder per component type, along with anything the holder keeps after
   * its first use.
   */
  private val alert: Lazy<Alert>

  private val badge: Lazy<Badge>

  private val bucket: Lazy<Bucket>

  private val cell: Lazy<Cell>

  private val corner: Lazy<Corner>

  private val flag: Lazy<Flag>

  private val gauge: Lazy<Gauge>

  private val header: Lazy<Header>

  private val mask: Lazy<Mask>

  private val anchor: Lazy<Anchor>

  private val banner: Lazy<Banner>

  private val buffer: Lazy<Buffer>

  private val channel: Lazy<Channel>

  private val archive: Lazy<Archive>

  /**
   * The Primary, Secondary and Tertiary variants of one type each have their own field and their
   * own getter. The registry links them in no way, so reading one variant's holder does nothing to
   * its siblings, and swapping the type of one field leaves the others as they are.
   */
  private val slotPrimary: Lazy<Slot.Primary>

  private val slotSecondary: Lazy<Slot.Secondary>

  private val slotTertiary: Lazy<Slot.Tertiary>

  private val stepTertiary: Lazy<Step.Tertiary>

  private val toastPrimary: Lazy<Toast.Primary>

  private val toastSecondary: Lazy<Toast.Secondary>

  private val toastTertiary: Lazy<Toast.Tertiary>

  private val shadowPrimary: Lazy<Shadow.Primary>

  private val shadowSecondary: Lazy<Shadow.Secondary>

  private val shadowTertiary: Lazy<Shadow.Tertiary>

  private val spinnerPrimary: Lazy<Spinner.Primary>

  private val ribbonPrimary: Lazy<Ribbon.Primary>

  private val ribbonSecondary: Lazy<Ribbon.Secondary>

  private val row: Lazy<Row>

  private val stickerPrimary: Lazy<Sticker.Primary>

  private val beacon: Lazy<Beacon>

  private val bundle: Lazy<Bundle>

  private val chart: Lazy<Chart>

  private val ripple: Lazy<Ripple>

  private val arrow: Lazy<Arrow>

  private val region: Lazy<Region>

  private val asset: Lazy<Asset>

  private val binding: Lazy<Binding>

  private val button: Lazy<Button>

  private val shapePrimary: Lazy<Shape.Primary>

  private val block: Lazy<Block>

  private val canvas: Lazy<Canvas>

  private val chip: Lazy<Chip>

  private val thumbPrimary: Lazy<Thumb.Primary>

  private val triggerSecondary: Lazy<Trigger.Secondary>

  private val sheetSecondary: Lazy<Sheet.Secondary>

  private val sheetTertiary: Lazy<Sheet.Tertiary>

  private val filter: Lazy<Filter>

  private val footer: Lazy<Footer>

  private val grid: Lazy<Grid>

  private val spanPrimary: Lazy<Span.Primary>

  private val signalPrimary: Lazy<Signal.Primary>

  private val strokePrimary: Lazy<Stroke.Primary>

  private val strokeSecondary: Lazy<Stroke.Secondary>

  private val border: Lazy<Border>

  private val caption: Lazy<Caption>

  private val accent: Lazy<Accent>

  private val marker: Lazy<Marker>

  private val tooltipPrimary: Lazy<Tooltip.Primary>

  private val tooltipSecondary: Lazy<Tooltip.Secondary>

  private val tooltipTertiary: Lazy<Tooltip.Tertiary>

  private val tintPrimary: Lazy<Tint.Primary>

  private val sliderPrimary: Lazy<Slider.Primary>

  private val sliderSecondary: Lazy<Slider.Secondary>

  private val sliderTertiary: Lazy<Slider.Tertiary>

  private val trayPrimary: Lazy<Tray.Primary>

  private val ruler: Lazy<Ruler>

  private val action: Lazy<Action>

  private val avatar: Lazy<Avatar>

  private val bound: Lazy<Bound>

  private val card: Lazy<Card>

  private val scale: Lazy<Scale>

  private val scroll: Lazy<Scroll>

  private val section: Lazy<Section>

  private val selector: Lazy<Selector>

  private val adapter: Lazy<Adapter>

  private val axis: Lazy<Axis>

  private val bridge: Lazy<Bridge>

  private val carousel: Lazy<Carousel>

  /**
   * Each getter returns the holder itself, not the component inside it. Calling a getter therefore
   * never builds anything; any creation is left to the caller that later reads from the holder.
   */
  fun accent(): Lazy<Accent> {
      return accent
  }

  fun action(): Lazy<Action> {
      return action
  }

  fun adapter(): Lazy<Adapter> {
      return adapter
  }

  fun alert(): Lazy<Alert> {
      return alert
  }

  fun anchor(): Lazy<Anchor> {
      return anchor
  }

  fun archive(): Lazy<Archive> {
      return archive
  }

  /**
   * The getters carry no ordering rule. Each only returns its field, so they can be called in any
   * order and any number of times with the same result.
   */
  fun shadowPrimary(): Lazy<Shadow.Primary> {
      return shadowPrimary
  }

  fun arrow(): Lazy<Arrow> {
      return arrow
  }

  fun asset(): Lazy<Asset> {
      return asset
  }

  fun shapePrimary(): Lazy<Shape.Primary> {
      return shapePrimary
  }

  fun sheetSecondary(): Lazy<Sheet.Secondary> {
      return sheetSecondary
  }

  fun signalPrimary(): Lazy<Signal.Primary> {
      return signalPrimary
  }

  fun sliderPrimary(): Lazy<Slider.Primary> {
      return sliderPrimary
  }

  fun avatar(): Lazy<Avatar> {
      return avatar
  }

  fun axis(): Lazy<Axis> {
      return axis
  }

  fun badge(): Lazy<Badge> {
      return badge
  }

  fun banner(): Lazy<Banner> {
      return banner
  }

  fun slotPrimary(): Lazy<Slot.Primary> {
      return slotPrimary
  }

  fun shadowSecondary(): Lazy<Shadow.Secondary> {
      return shadowSecondary
  }

  fun beacon(): Lazy<Beacon> {
      return beacon
  }

  fun binding(): Lazy<Binding> {
      return binding
  }

  fun block(): Lazy<Block> {
      return block
  }

  fun sheetTertiary(): Lazy<Sheet.Tertiary> {
      return sheetTertiary
  }

  fun border(): Lazy<Border> {
      return border
  }

  fun sliderSecondary(): Lazy<Slider.Secondary> {
      return sliderSecondary
  }

  fun bound(): Lazy<Bound> {
      return bound
  }

  fun bridge(): Lazy<Bridge> {
      return bridge
  }

  fun bucket(): Lazy<Bucket> {
      return bucket
  }

  fun buffer(): Lazy<Buffer> {
      return buffer
  }

  fun slotSecondary(): Lazy<Slot.Secondary> {
      return slotSecondary
  }

  fun shadowTertiary(): Lazy<Shadow.Tertiary> {
      return shadowTertiary
  }

  fun bundle(): Lazy<Bundle> {
      return bundle
  }

  fun button(): Lazy<Button> {
      return button
  }

  fun canvas(): Lazy<Canvas> {
      return canvas
  }

  fun spanPrimary(): Lazy<Span.Primary> {
      return spanPrimary
  }

  fun caption(): Lazy<Caption> {
      return caption
  }

  fun sliderTertiary(): Lazy<Slider.Tertiary> {
      return sliderTertiary
  }

  fun card(): Lazy<Card> {
      return card
  }

  fun carousel(): Lazy<Carousel> {
      return carousel
  }

  fun cell(): Lazy<Cell> {
      return cell
  }

  fun channel(): Lazy<Channel> {
      return channel
  }

  fun slotTertiary(): Lazy<Slot.Tertiary> {
      return slotTertiary
  }

  fun spinnerPrimary(): Lazy<Spinner.Primary> {
      return spinnerPrimary
  }

  fun chart(): Lazy<Chart> {
      return chart
  }

  /**
   * The getters from here on follow the same pattern. Each returns the holder of the member with
   * the same name, so renaming a member means renaming its getter together with it.
   */
  fun checkbox(): Lazy<Checkbox> {
      return checkbox
  }

  fun chip(): Lazy<Chip> {
      return chip
  }

  fun spanSecondary(): Lazy<Span.Secondary> {
      return spanSecondary
  }

  fun circle(): Lazy<Circle> {
      return circle
  }

  fun stackPrimary(): Lazy<Stack.Primary> {
      return stackPrimary
  }

  fun clip(): Lazy<Clip> {
      return clip
  }

  fun column(): Lazy<Column> {
      return column
  }

  fun corner(): Lazy<Corner> {
      return corner
  }

  fun counter(): Lazy<Counter> {
      return counter
  }

  fun stepPrimary(): Lazy<Step.Primary> {
      return stepPrimary
  }

  fun spinnerSecondary(): Lazy<Spinner.Secondary> {
      return spinnerSecondary
  }

  fun stripePrimary(): Lazy<Stripe.Primary> {
      return stripePrimary
  }

  fun cursor(): Lazy<Cursor> {
      return cursor
  }

  fun curve(): Lazy<Curve> {
      return curve
  }

  fun spanTertiary(): Lazy<Span.Tertiary> {
      return spanTertiary
  }

  fun strokePrimary(): Lazy<Stroke.Primary> {
      return strokePrimary
  }

  fun stackSecondary(): Lazy<Stack.Secondary> {
      return stackSecondary
  }

  fun stylePrimary(): Lazy<Style.Primary> {
      return stylePrimary
  }

  fun dial(): Lazy<Dial> {
      return dial
  }

  fun divider(): Lazy<Divider> {
      return divider
  }

  fun dock(): Lazy<Dock> {
      return dock
  }

  fun stepSecondary(): Lazy<Step.Secondary> {
      return stepSecondary
  }

  fun spinnerTertiary(): Lazy<Spinner.Tertiary> {
      return spinnerTertiary
  }

  fun stripeSecondary(): Lazy<Stripe.Secondary> {
      return stripeSecondary
  }

  fun drawer(): Lazy<Drawer> {
      return drawer
  }

  fun edge(): Lazy<Edge> {
      return edge
  }

  fun effect(): Lazy<Effect> {
      return effect
  }

  fun strokeSecondary(): Lazy<Stroke.Secondary> {
      return strokeSecondary
  }

  fun stackTertiary(): Lazy<Stack.Tertiary> {
      return stackTertiary
  }

  fun styleSecondary(): Lazy<Style.Secondary> {
      return styleSecondary
  }

  fun element(): Lazy<Element> {
      return element
  }

  fun emblem(): Lazy<Emblem> {
      return emblem
  }

  fun entry(): Lazy<Entry> {
      return entry
  }

  fun stepTertiary(): Lazy<Step.Tertiary> {
      return stepTertiary
  }

  fun surfacePrimary(): Lazy<Surface.Primary> {
      return surfacePrimary
  }

  fun stripeTertiary(): Lazy<Stripe.Tertiary> {
      return stripeTertiary
  }

  fun fade(): Lazy<Fade> {
      return fade
  }

  fun form(): Lazy<Form> {
      return form
  }

  fun filter(): Lazy<Filter> {
      return filter
  }

  fun strokeTertiary(): Lazy<Stroke.Tertiary> {
      return strokeTertiary
  }

  fun swatchPrimary(): Lazy<Swatch.Primary> {
      return swatchPrimary
  }

  fun styleTertiary(): Lazy<Style.Tertiary> {
      return styleTertiary
  }

  fun flag(): Lazy<Flag> {
      return flag
  }

  fun flow(): Lazy<Flow> {
      return flow
  }

  fun switchPrimary(): Lazy<Switch.Primary> {
      return switchPrimary
  }

  fun surfaceSecondary(): Lazy<Surface.Secondary> {
      return surfaceSecondary
  }

  fun tabPrimary(): Lazy<Tab.Primary> {
      return tabPrimary
  }

  fun focus(): Lazy<Focus> {
      return focus
  }

  fun font(): Lazy<Font> {
      return font
  }

  fun footer(): Lazy<Footer> {
      return footer
  }

  fun frame(): Lazy<Frame> {
      return frame
  }

  fun swatchSecondary(): Lazy<Swatch.Secondary> {
      return swatchSecondary
  }

  fun gallery(): Lazy<Gallery> {
      return gallery
  }

  fun gauge(): Lazy<Gauge> {
      return gauge
  }

  fun gesture(): Lazy<Gesture> {
      return gesture
  }

  fun switchSecondary(): Lazy<Switch.Secondary> {
      return switchSecondary
  }

  fun surfaceTertiary(): Lazy<Surface.Tertiary> {
      return surfaceTertiary
  }

  fun tabSecondary(): Lazy<Tab.Secondary> {
      return tabSecondary
  }

  fun glyph(): Lazy<Glyph> {
      return glyph
  }

  fun gradient(): Lazy<Gradient> {
      return gradient
  }

  fun grid(): Lazy<Grid> {
      return grid
  }

  fun group(): Lazy<Group> {
      return group
  }

  fun swatchTertiary(): Lazy<Swatch.Tertiary> {
      return swatchTertiary
  }

  fun handle(): Lazy<Handle> {
      return handle
  }

  fun header(): Lazy<Header> {
      return header
  }

  fun hint(): Lazy<Hint> {
      return hint
  }

  fun switchTertiary(): Lazy<Switch.Tertiary> {
      return switchTertiary
  }

  fun tagPrimary(): Lazy<Tag.Primary> {
      return tagPrimary
  }

  fun tabTertiary(): Lazy<Tab.Tertiary> {
      return tabTertiary
  }

  fun tablePrimary(): Lazy<Table.Primary> {
      return tablePrimary
  }

  fun icon(): Lazy<Icon> {
      return icon
  }

  fun indicator(): Lazy<Indicator> {
      return indicator
  }

  fun input(): Lazy<Input> {
      return input
  }

  fun inset(): Lazy<Inset> {
      return inset
  }

  fun item(): Lazy<Item> {
      return item
  }

  fun label(): Lazy<Label> {
      return label
  }

  fun layer(): Lazy<Layer> {
      return layer
  }

  fun layout(): Lazy<Layout> {
      return layout
  }

  fun tagSecondary(): Lazy<Tag.Secondary> {
      return tagSecondary
  }

  fun themePrimary(): Lazy<Theme.Primary> {
      return themePrimary
  }

  fun tableSecondary(): Lazy<Table.Secondary> {
      return tableSecondary
  }

  fun thumbPrimary(): Lazy<Thumb.Primary> {
      return thumbPrimary
  }

  fun lens(): Lazy<Lens> {
      return lens
  }

  fun tilePrimary(): Lazy<Tile.Primary> {
      return tilePrimary
  }

  fun line(): Lazy<Line> {
      return line
  }

  fun timerPrimary(): Lazy<Timer.Primary> {
      return timerPrimary
  }

  fun link(): Lazy<Link> {
      return link
  }

  fun toastPrimary(): Lazy<Toast.Primary> {
      return toastPrimary
  }

  fun margin(): Lazy<Margin> {
      return margin
  }

  fun tagTertiary(): Lazy<Tag.Tertiary> {
      return tagTertiary
  }

  fun themeSecondary(): Lazy<Theme.Secondary> {
      return themeSecondary
  }

  fun tableTertiary(): Lazy<Table.Tertiary> {
      return tableTertiary
  }

  fun thumbSecondary(): Lazy<Thumb.Secondary> {
      return thumbSecondary
  }

  fun togglePrimary(): Lazy<Toggle.Primary> {
      return togglePrimary
  }

  fun tileSecondary(): Lazy<Tile.Secondary> {
      return tileSecondary
  }

  fun marker(): Lazy<Marker> {
      return marker
  }

  fun timerSecondary(): Lazy<Timer.Secondary> {
      return timerSecondary
  }

  fun mask(): Lazy<Mask> {
      return mask
  }

  fun toastSecondary(): Lazy<Toast.Secondary> {
      return toastSecondary
  }

  fun menu(): Lazy<Menu> {
      return menu
  }

  fun meter(): Lazy<Meter> {
      return meter
  }

  fun themeTertiary(): Lazy<Theme.Tertiary> {
      return themeTertiary
  }

  fun motion(): Lazy<Motion> {
      return motion
  }

  fun thumbTertiary(): Lazy<Thumb.Tertiary> {
      return thumbTertiary
  }

  fun toggleSecondary(): Lazy<Toggle.Secondary> {
      return toggleSecondary
  }

  fun tileTertiary(): Lazy<Tile.Tertiary> {
      return tileTertiary
  }

  fun tooltipPrimary(): Lazy<Tooltip.Primary> {
      return tooltipPrimary
  }

  fun timerTertiary(): Lazy<Timer.Tertiary> {
      return timerTertiary
  }

  fun node(): Lazy<Node> {
      return node
  }

  fun toastTertiary(): Lazy<Toast.Tertiary> {
      return toastTertiary
  }

  fun tokenPrimary(): Lazy<Token.Primary> {
      return tokenPrimary
  }

  fun note(): Lazy<Note> {
      return note
  }

  fun trackPrimary(): Lazy<Track.Primary> {
      return trackPrimary
  }

  fun offset(): Lazy<Offset> {
      return offset
  }

  fun triggerPrimary(): Lazy<Trigger.Primary> {
      return triggerPrimary
  }

  fun toggleTertiary(): Lazy<Toggle.Tertiary> {
      return toggleTertiary
  }

  fun opacity(): Lazy<Opacity> {
      return opacity
  }

  fun tooltipSecondary(): Lazy<Tooltip.Secondary> {
      return tooltipSecondary
  }

  fun variablePrimary(): Lazy<Variable.Primary> {
      return variablePrimary
  }

  fun outline(): Lazy<Outline> {
      return outline
  }

  fun overlay(): Lazy<Overlay> {
      return overlay
  }

  fun tokenSecondary(): Lazy<Token.Secondary> {
      return tokenSecondary
  }

  fun padding(): Lazy<Padding> {
      return padding
  }

  fun trackSecondary(): Lazy<Track.Secondary> {
      return trackSecondary
  }

  fun page(): Lazy<Page> {
      return page
  }

  fun triggerSecondary(): Lazy<Trigger.Secondary> {
      return triggerSecondary
  }

  fun vectorPrimary(): Lazy<Vector.Primary> {
      return vectorPrimary
  }

  fun palette(): Lazy<Palette> {
      return palette
  }

  fun tooltipTertiary(): Lazy<Tooltip.Tertiary> {
      return tooltipTertiary
  }

  fun variableSecondary(): Lazy<Variable.Secondary> {
      return variableSecondary
  }

  fun pane(): Lazy<Pane> {
      return pane
  }

  fun panel(): Lazy<Panel> {
      return panel
  }

  fun tokenTertiary(): Lazy<Token.Tertiary> {
      return tokenTertiary
  }

  fun path(): Lazy<Path> {
      return path
  }

  fun trackTertiary(): Lazy<Track.Tertiary> {
      return trackTertiary
  }

  fun pattern(): Lazy<Pattern> {
      return pattern
  }

  fun triggerTertiary(): Lazy<Trigger.Tertiary> {
      return triggerTertiary
  }

  fun vectorSecondary(): Lazy<Vector.Secondary> {
      return vectorSecondary
  }

  fun picker(): Lazy<Picker> {
      return picker
  }

  fun wavePrimary(): Lazy<Wave.Primary> {
      return wavePrimary
  }

  fun variableTertiary(): Lazy<Variable.Tertiary> {
      return variableTertiary
  }

  fun pivot(): Lazy<Pivot> {
      return pivot
  }

  fun point(): Lazy<Point> {
      return point
  }

  fun popup(): Lazy<Popup> {
      return popup
  }

  fun prompt(): Lazy<Prompt> {
      return prompt
  }

  fun radius(): Lazy<Radius> {
      return radius
  }

  fun range(): Lazy<Range> {
      return range
  }

  fun widgetPrimary(): Lazy<Widget.Primary> {
      return widgetPrimary
  }

  fun vectorTertiary(): Lazy<Vector.Tertiary> {
      return vectorTertiary
  }

  fun zonePrimary(): Lazy<Zone.Primary> {
      return zonePrimary
  }

  fun waveSecondary(): Lazy<Wave.Secondary> {
      return waveSecondary
  }

  fun rating(): Lazy<Rating> {
      return rating
  }
}
