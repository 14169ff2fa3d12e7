package com.calsatra.android.registry

import com.calsatra.android.jm.k

/**
 * Keeps one k per component type, each typed by its parameter, so a caller asking for a given type
 * gets a holder of exactly that type without a cast. Every field is a private val, so the holder
 * each accessor hands out stays the same for the life of the registry. Changing what a holder
 * carries has to go through k itself, because the field cannot be reassigned.
 */
class ComponentRegistry {
    /**
     * Nested types such as g5.c, g5.d and g5.e are distinct types and each gets its own holder.
     * Grouping them by outer name here is only layout, and the order of the fields has no effect.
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
     * Each accessor returns the stored field directly. Repeated calls therefore give back the same
     * instance, and every caller holding it sees changes made through it by any other caller. When
     * adding a type, declare the field and its accessor with the same type argument so the two
     * stay matched.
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

    /**
     * The accessor name drops the underscore that appears in the type name tv_2. Search by the
     * type, not the accessor name, when tracing its uses.
     */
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

    fun zpFHolder(): k<zp.f> = holderZpF
}
