package com.calsatra.android.registry

/**
 * Holds one lazily built instance of each holder type and hands itself to every holder it builds,
 * so holders reach each other through this registry rather than through constructor arguments.
 * Each registry instance keeps its own set: two registries never share a holder, and a holder
 * built by one registry is kept for that registry's whole lifetime and is never dropped or rebuilt
 * once it has been created. Declaration order has no effect on when anything is built; a holder is
 * created the first time its property is read, so creation order follows access order at run time.
 * Reading a property that has never been read does nothing to any other holder.
 */
class ComponentRegistry {

    /**
     * Every property here uses Kotlin's default lazy mode, which is synchronized: if several
     * threads read the same property at once, only one runs the initializer, and the rest wait and
     * then see that same instance. Each lazy delegate locks on itself, so building one holder does
     * not block a read of an unrelated holder, except when one initializer reads other holders.
     * The initializer runs only after this registry's constructor has returned, so the registry
     * passed as this is fully constructed by the time any holder receives it. If a holder
     * constructor throws, the exception reaches the caller and nothing is cached, so the next read
     * of that property runs the constructor again from scratch. Nothing is built at all until the
     * first read, so an untouched holder costs only its delegate object.
     */
    val holderB by lazy { HolderB(this) }

    /**
     * If a holder's constructor reads another holder from the registry, that holder is built
     * first, inside the outer holder's initializer. A chain that leads back to a holder still
     * being built re-enters its initializer on the same thread, because the JVM monitor is
     * reentrant and the value is not yet stored; the recursion repeats until a StackOverflowError.
     * If two threads start from opposite ends of such a chain, each holds one lock and waits for
     * the other, and neither read returns.
     */
    val holderC by lazy { HolderC(this) }

    /**
     * After the first successful build, every later read returns the stored instance without
     * running the initializer again, so code that keeps a holder in a local variable sees the same
     * object as code that reads the property each time.
     */
    val holderD by lazy { HolderD(this) }

    val holderG by lazy { HolderG(this) }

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

    val holderX1 by lazy { HolderX1(this) }

    val holderA2 by lazy { HolderA2(this) }

    val holderB2 by lazy { HolderB2(this) }

    val holderC2 by lazy { HolderC2(this) }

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

    val holderV4 by lazy { HolderV4(this) }

    val holderW4 by lazy { HolderW4(this) }

    val holderX4 by lazy { HolderX4(this) }

    val holderA5 by lazy { HolderA5(this) }

    val holderB5 by lazy { HolderB5(this) }

    val holderC5 by lazy { HolderC5(this) }

    val holderG5C by lazy { HolderG5C(this) }

    val holderG5D by lazy { HolderG5D(this) }

    val holderG5E by lazy { HolderG5E(this) }

    val holderD5 by lazy { HolderD5(this) }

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

    val holderP6C by lazy { HolderP6C(this) }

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

    val holderW7C by lazy { HolderW7C(this) }

    val holderW7D by lazy { HolderW7D(this) }

    val holderZ7 by lazy { HolderZ7(this) }

    val holderA8 by lazy { HolderA8(this) }

    val holderB8 by lazy { HolderB8(this) }

    val holderE8B by lazy { HolderE8B(this) }

    val holderE8C by lazy { HolderE8C(this) }

    val holderE8D by lazy { HolderE8D(this) }

    val holderI8B by lazy { HolderI8B(this) }

    val holderI8C by lazy { HolderI8C(this) }

    val holderI8D by lazy { HolderI8D(this) }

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

    val holderVaD by lazy { HolderVaD(this) }

    val holderYa by lazy { HolderYa(this) }

    val holderZa by lazy { HolderZa(this) }

    val holderAb by lazy { HolderAb(this) }

    val holderDb by lazy { HolderDb(this) }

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

    val holderReG by lazy { HolderReG(this) }

    val holderReH by lazy { HolderReH(this) }

    val holderReI by lazy { HolderReI(this) }

    val holderWeE by lazy { HolderWeE(this) }

    val holderWeF by lazy { HolderWeF(this) }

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

    val holderDh by lazy { HolderDh(this) }

    val holderLhB by lazy { HolderLhB(this) }

    val holderLhC by lazy { HolderLhC(this) }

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

    val holderMiB by lazy { HolderMiB(this) }

    val holderMiC by lazy { HolderMiC(this) }

    val holderMiD by lazy { HolderMiD(this) }

    val holderIiB by lazy { HolderIiB(this) }

    val holderIiC by lazy { HolderIiC(this) }

    val holderIiD by lazy { HolderIiD(this) }

    val holderQiB by lazy { HolderQiB(this) }

    val holderQiC by lazy { HolderQiC(this) }

    val holderQiD by lazy { HolderQiD(this) }

    val holderTi by lazy { HolderTi(this) }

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

    val holderPlE by lazy { HolderPlE(this) }

    val holderVl by lazy { HolderVl(this) }

    val holderWl by lazy { HolderWl(this) }

    val holderXl by lazy { HolderXl(this) }

    val holderRl by lazy { HolderRl(this) }

    val holderSl by lazy { HolderSl(this) }

    val holderTl by lazy { HolderTl(this) }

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

    val holderWo by lazy { HolderWo(this) }

    val holderXo by lazy { HolderXo(this) }

    val holderYo by lazy { HolderYo(this) }

    val holderAp by lazy { HolderAp(this) }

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

    val holderTq by lazy { HolderTq(this) }

    val holderUq by lazy { HolderUq(this) }

    val holderVq by lazy { HolderVq(this) }

    val holderZqB by lazy { HolderZqB(this) }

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

    val holderLsE by lazy { HolderLsE(this) }

    val holderLsF by lazy { HolderLsF(this) }

    val holderLsG by lazy { HolderLsG(this) }

    val holderSsG by lazy { HolderSsG(this) }

    val holderSsH by lazy { HolderSsH(this) }

    val holderSsI by lazy { HolderSsI(this) }

    val holderMsB by lazy { HolderMsB(this) }

    val holderMsC by lazy { HolderMsC(this) }

    val holderMsD by lazy { HolderMsD(this) }

    val holderCs by lazy { HolderCs(this) }

    val holderDs by lazy { HolderDs(this) }

    val holderEs by lazy { HolderEs(this) }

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

    val holderNv by lazy { HolderNv(this) }

    val holderOv by lazy { HolderOv(this) }

    val holderRv by lazy { HolderRv(this) }

    val holderSv by lazy { HolderSv(this) }

    val holderTv2 by lazy { HolderTv2(this) }

    val holderIv by lazy { HolderIv(this) }

    val holderJv by lazy { HolderJv(this) }

    val holderKv by lazy { HolderKv(this) }

    val holderGvC by lazy { HolderGvC(this) }

    val holderGvD by lazy { HolderGvD(this) }

    val holderGvE by lazy { HolderGvE(this) }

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

    val holderLy by lazy { HolderLy(this) }

    val holderPy by lazy { HolderPy(this) }

    val holderQy by lazy { HolderQy(this) }

    val holderRy by lazy { HolderRy(this) }

    val holderUy by lazy { HolderUy(this) }

    val holderVy by lazy { HolderVy(this) }

    val holderWy by lazy { HolderWy(this) }

    val holderAzB by lazy { HolderAzB(this) }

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

    val holderB00 by lazy { HolderB00(this) }

    val holderC00 by lazy { HolderC00(this) }

    /**
     * A new holder follows the same pattern as those above: a val, by lazy, constructed with this.
     * A plain initialized val would run during this registry's constructor and hand the holder a
     * registry whose later properties are not yet set, and it would also build the holder even
     * when nothing reads it.
     */
    val holderD00 by lazy { HolderD00(this) }

}
