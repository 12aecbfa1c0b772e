// Stand-in for the app's backend (Parse Server + cloud code + live-update socket + REST endpoints).
// This part: the cloud code — the functions the app calls by name and the triggers on its classes,
// written from the app's callers and working on stored data.
'use strict';

const crypto = require('crypto');
const lib = require('./lib');

const { config, M, ADMIN_ROLES, MANAGING_ROLES, EMAIL_RE, normEmail, escapeRe, pointer, fail, personOf } = lib;
const E = Parse.Error;
const POWER_UP_IDS = ['activity', 'approvals', 'billing', 'collaborators', 'facerecognition', 'location', 'passcode', 'policies'];
const SETTABLE_ROLES = ['team_admin', 'team_manager', 'team_member'];

// ---------------------------------------------------------------- helpers
function requireUser(req) {
  if (!req.user) throw fail(E.INVALID_SESSION_TOKEN, 'A signed-in user is required.');
  return req.user;
}
function str(v) { return typeof v === 'string' ? v.trim() : ''; }
async function getObject(className, id, include = []) {
  if (typeof id !== 'string' || !id) throw fail(E.OBJECT_NOT_FOUND, `${className} not found.`);
  const q = new Parse.Query(className);
  include.forEach(k => q.include(k));
  const o = await q.equalTo('objectId', id).first(M);
  if (!o) throw fail(E.OBJECT_NOT_FOUND, `${className} not found.`);
  return o;
}
async function requirePerson(user, companyId, roles) {
  const me = await personOf(user, companyId);
  if (!me || (roles && !roles.includes(me.get('role')))) {
    throw fail(E.OPERATION_FORBIDDEN, 'Not allowed for this team.');
  }
  return me;
}
/** Caller is the member itself or manages its team. */
async function requireSelfOrManager(user, person) {
  if (person.get('user') && person.get('user').id === user.id && !person.get('archivedAt')) return;
  await requirePerson(user, person.get('company').id, MANAGING_ROLES);
}
/** REST JSON without __type: pointers -> {objectId, className}, dates -> ISO strings, relations dropped. */
function plain(v) {
  if (v instanceof Parse.Object) v = v.toJSON();
  if (Array.isArray(v)) return v.map(plain);
  if (v instanceof Date) return v.toISOString();
  if (!v || typeof v !== 'object') return v;
  switch (v.__type) {
    case 'Pointer': return { objectId: v.objectId, className: v.className };
    case 'Date': return v.iso;
    case 'GeoPoint': return { latitude: v.latitude, longitude: v.longitude };
    case 'File': return { name: v.name, url: v.url };
    case 'Relation': return undefined;
    default: {
      const out = {};
      for (const [k, val] of Object.entries(v)) {
        if (k === '__type' || k === 'ACL' || (v.__type === 'Object' && k === 'className')) continue;
        const p = plain(val);
        if (p !== undefined) out[k] = p;
      }
      return out;
    }
  }
}
function idsOf(list) { return (Array.isArray(list) ? list : []).filter(x => x && x.id).map(x => ({ objectId: x.id })); }
function displayName(o) { return [o.get('firstName'), o.get('lastName')].filter(Boolean).join(' '); }

// ---------------------------------------------------------------- sign-in / sign-up
Parse.Cloud.define('logInUser', async req => {
  const { username, password } = req.params;
  if (!str(username) || typeof password !== 'string' || !password) throw fail(E.OBJECT_NOT_FOUND, 'Invalid username/password.');
  // The email is matched in any case: the account's username is looked up first.
  const user = await new Parse.Query(Parse.User).matches('username', `^${escapeRe(username.trim())}$`, 'i').first(M);
  try {
    return await Parse.User.logIn(user ? user.get('username') : username.trim(), password);
  } catch (e) {
    if (e.code === E.OBJECT_NOT_FOUND) throw fail(E.OBJECT_NOT_FOUND, 'Invalid username/password.');
    throw e;
  }
});

// params: {email, password, firstName, lastName, token?, timezone?}; token = invite token from the
// invite mail (without it, the newest pending invite for that email is used).
Parse.Cloud.define('signUpAndAcceptJoinTeamInvite', async req => {
  const p = req.params;
  const email = normEmail(p.email);
  if (!EMAIL_RE.test(email)) throw fail(E.INVALID_EMAIL_ADDRESS, 'A valid email is required.');
  if (typeof p.password !== 'string' || !p.password) throw fail(E.PASSWORD_MISSING, 'A password is required.');
  const q = new Parse.Query('JoinTeamInvite').equalTo('status', 'pending').descending('createdAt');
  if (str(p.token)) q.equalTo('token', str(p.token)); else q.equalTo('email', email);
  const invite = await q.first(M);
  if (!invite) throw fail(E.OBJECT_NOT_FOUND, 'No pending invite.');
  const user = new Parse.User();
  user.set({ username: str(p.email), email, password: p.password, firstName: str(p.firstName), lastName: str(p.lastName), signedUpVia: 'android' });
  if (str(p.timezone)) user.set('timezone', str(p.timezone));
  await user.signUp();
  await lib.acceptInvite(invite, user);
  // The app signs in with the returned user's session token, which the signed-up user does not carry here.
  return Parse.User.logIn(user.get('username'), p.password);
});

// ---------------------------------------------------------------- companies
Parse.Cloud.define('fetchRelatedCompanies', async req => {
  const user = requireUser(req);
  const persons = await new Parse.Query('Person').equalTo('user', pointer('_User', user.id))
    .doesNotExist('archivedAt').include('company').limit(1000).find(M);
  const out = { team_owner: [], team_admin: [], team_member: [], team_manager: [] };
  const seen = new Set();
  for (const p of persons) {
    const c = p.get('company');
    const role = p.get('role');
    if (!c || !out[role] || seen.has(role + c.id)) continue;
    seen.add(role + c.id);
    out[role].push(c);
  }
  return out;
});

Parse.Cloud.define('createCompany', async req => {
  const user = requireUser(req);
  const p = req.params;
  const name = str(p.name);
  if (!name) throw fail(E.VALIDATION_ERROR, 'name is required.');
  const strings = a => (Array.isArray(a) ? a.filter(x => typeof x === 'string') : []);
  const powerUps = [...new Set(strings(p.enablePowerUps))];
  const unknown = powerUps.filter(id => !POWER_UP_IDS.includes(id));
  if (unknown.length) throw fail(E.VALIDATION_ERROR, `Unknown power-up: ${unknown.join(', ')}`);

  const company = new Parse.Object('Company');
  company.set({
    name,
    clientBillingCurrency: str(p.clientBillingCurrency),
    phone: str(p.phone),
    staffNumber: Number.isFinite(Number(p.staffNumber)) ? Number(p.staffNumber) : 0,
    industry: Number.isFinite(Number(p.industry)) ? Number(p.industry) : 0,
    usages: strings(p.usages),
    devices: strings(p.devices),
    enableWeeklyAlerts: p.enableWeeklyAlerts === true,
    isFreePlan: true,
    subscriptionCancelled: false,
    firstWeekday: 1,
    sortByFirstName: false,
    owner: pointer('_User', user.id),
  });
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  company.setACL(acl);
  await company.save(null, M);

  await user.fetch(M);
  await lib.createPerson(company.id, {
    firstName: user.get('firstName'), lastName: user.get('lastName'), email: user.get('email'),
    // the owner holds every permission flag the app checks (members 1-16, time entries 128-512, team 4096, billing 16384)
    role: 'team_owner', permissionFlags: 21407, user,
  });
  for (const powerUpId of powerUps) {
    const pu = new Parse.Object('PowerUp');
    pu.set({ company: pointer('Company', company.id), powerUpId, isEnabled: true, settings: {} });
    pu.setACL(acl);
    await pu.save(null, M);
  }
  return company;
});

Parse.Cloud.define('fetchOfflineModeData', async req => {
  const user = requireUser(req);
  const teamId = str(req.params.teamId);
  const me = await requirePerson(user, teamId);
  const company = await getObject('Company', teamId);
  const cp = pointer('Company', teamId);
  const live = className => new Parse.Query(className).equalTo('company', cp).doesNotExist('archivedAt')
    .ascending('createdAt').limit(2000).find(M);
  const [clients, activities, powerUps] = await Promise.all([
    live('Client'), live('Activity'),
    new Parse.Query('PowerUp').equalTo('company', cp).limit(1000).find(M),
  ]);
  const geoFences = (await company.relation('geoFences').query().limit(1000).find(M)).filter(g => !g.get('archivedAt'));
  const members = req.params.selfPersonOnly === true ? [me]
    : await new Parse.Query('Person').equalTo('company', cp).doesNotExist('archivedAt').limit(1000).find(M);
  return {
    clients: clients.map(plain),
    activities: activities.map(plain),
    geoFences: geoFences.map(plain),
    team: plain(company),
    teamMembers: members.map(m => Object.assign(plain(m), { clients: idsOf(m.get('clients')), activities: idsOf(m.get('activities')) })),
    powerUps: powerUps.map(plain),
  };
});

Parse.Cloud.define('updateIntercomUserData', async req => {
  const user = requireUser(req);
  return { userHash: crypto.createHmac('sha256', config.intercomSecret).update(user.id).digest('hex') };
});

// ---------------------------------------------------------------- invites and requests
Parse.Cloud.define('sendJoinTeamRequest', async req => {
  const user = requireUser(req);
  const email = normEmail(req.params.email);
  if (!EMAIL_RE.test(email)) throw fail(E.INVALID_EMAIL_ADDRESS, 'A valid email is required.');
  const users = await new Parse.Query(Parse.User).equalTo('email', email).limit(10).find(M);
  const byEmail = new Parse.Query('Person').matches('email', `^${escapeRe(email)}$`, 'i');
  const byUser = new Parse.Query('Person').containedIn('user', users.map(u => pointer('_User', u.id)));
  const admins = (await Parse.Query.or(byEmail, byUser).containedIn('role', ADMIN_ROLES)
    .doesNotExist('archivedAt').include('company').limit(100).find(M)).filter(a => a.get('company'));
  if (!admins.length) throw fail(E.OBJECT_NOT_FOUND, 'No team admin with that email.');
  await user.fetch(M);
  const done = new Set();
  for (const admin of admins) {
    const company = admin.get('company');
    if (done.has(company.id)) continue;
    done.add(company.id);
    const existing = await new Parse.Query('JoinTeamRequest').equalTo('user', pointer('_User', user.id))
      .equalTo('company', pointer('Company', company.id)).equalTo('status', 'pending').first(M);
    if (existing) continue;
    const r = new Parse.Object('JoinTeamRequest');
    r.set({ user: pointer('_User', user.id), company: pointer('Company', company.id), email: user.get('email') || '', adminEmail: email, status: 'pending' });
    r.setACL(new Parse.ACL());
    await r.save(null, M);
    await lib.recordMessage({
      channel: 'email', kind: 'joinTeamRequest', to: email, company, user,
      subject: `${displayName(user) || user.get('email')} asks to join ${company.get('name')}`,
      text: `${displayName(user)} <${user.get('email') || ''}> asks to join the team ${company.get('name')}. Request id: ${r.id}`,
    });
  }
  return { requested: done.size };
});

Parse.Cloud.define('sendJoinTeamInvite', async req => {
  const user = requireUser(req);
  const teamId = str(req.params.teamId);
  await requirePerson(user, teamId, MANAGING_ROLES);
  const emails = Array.isArray(req.params.emails) ? req.params.emails.map(normEmail) : [];
  if (!emails.length) throw fail(E.VALIDATION_ERROR, 'emails is required.');
  const bad = emails.filter(e => !EMAIL_RE.test(e));
  if (bad.length) throw fail(E.INVALID_EMAIL_ADDRESS, `Invalid email: ${bad.join(', ')}`);
  const company = await getObject('Company', teamId);
  await user.fetch(M);
  const invited = [];
  for (const email of [...new Set(emails)]) {
    const token = crypto.randomBytes(16).toString('hex');
    const inv = new Parse.Object('JoinTeamInvite');
    inv.set({ company: pointer('Company', teamId), email, token, status: 'pending', invitedBy: pointer('_User', user.id) });
    inv.setACL(new Parse.ACL());
    await inv.save(null, M);
    await lib.recordMessage({
      channel: 'email', kind: 'joinTeamInvite', to: email, company, user,
      subject: `${displayName(user)} invited you to ${company.get('name')}`,
      text: `Join the team ${company.get('name')} with invite token ${token}`,
    });
    invited.push(email);
  }
  return { invited };
});

// An admin's answer to a join request is its status (the web app's part; tests set it with the
// master key): 'approved' adds the requester to that team as a member.
Parse.Cloud.afterSave('JoinTeamRequest', async req => {
  const r = req.object;
  if (r.get('status') !== 'approved' || (req.original && req.original.get('status') === 'approved')) return;
  const user = await new Parse.Query(Parse.User).get(r.get('user').id, M);
  if (await lib.personOf(user, r.get('company').id)) return;
  await lib.createPerson(r.get('company').id, { firstName: user.get('firstName'), lastName: user.get('lastName'), email: user.get('email'), user });
});

// ---------------------------------------------------------------- members
Parse.Cloud.define('sendPasscode', async req => {
  const user = requireUser(req);
  const { sendVia } = req.params;
  const person = await getObject('Person', req.params.teamMemberId, ['company']);
  if (person.get('archivedAt')) throw fail(E.OBJECT_NOT_FOUND, 'Person not found.');
  await requirePerson(user, person.get('company').id);
  if (sendVia !== 'email' && sendVia !== 'sms') throw fail(E.VALIDATION_ERROR, 'sendVia must be email or sms.');
  const passcode = person.get('passcode');
  if (!passcode) throw fail(E.SCRIPT_FAILED, 'This member has no passcode.');
  const to = sendVia === 'email' ? str(person.get('email')) : str(person.get('mobilePhone'));
  if (!to) throw fail(E.SCRIPT_FAILED, sendVia === 'email' ? 'This member has no email.' : 'This member has no mobile phone.');
  if (sendVia === 'sms') {
    const recent = await new Parse.Query('SentMessage').equalTo('channel', 'sms').equalTo('kind', 'passcode')
      .equalTo('person', pointer('Person', person.id)).greaterThan('createdAt', new Date(Date.now() - 60000)).count(M);
    if (recent > 0) throw fail(2402, 'Only one passcode SMS per minute.');
  }
  const company = person.get('company');
  await lib.recordMessage({
    channel: sendVia, kind: 'passcode', to, person, company, user,
    subject: sendVia === 'email' ? `Your ${company.get('name')} passcode` : '',
    text: `Your passcode for ${company.get('name')} is ${passcode}`,
  });
  return { sent: true, sendVia };
});

Parse.Cloud.define('setTeamMemberRole', async req => {
  const user = requireUser(req);
  const { role, permissionFlags } = req.params;
  const person = await getObject('Person', req.params.teamMemberId);
  await requirePerson(user, person.get('company').id, ADMIN_ROLES);
  if (!SETTABLE_ROLES.includes(role)) throw fail(E.VALIDATION_ERROR, `role must be one of ${SETTABLE_ROLES.join(', ')}.`);
  if (!Number.isInteger(permissionFlags) || permissionFlags < 0) throw fail(E.VALIDATION_ERROR, 'permissionFlags must be a non-negative integer.');
  if (person.get('role') === 'team_owner') throw fail(E.OPERATION_FORBIDDEN, "The owner's role cannot be changed.");
  person.set({ role, permissionFlags });
  return person.save(null, M);
});

// -> [{result: "created"|"exists"|"invited", teamMemberId, email}]
Parse.Cloud.define('createTeamMember', async req => {
  const user = requireUser(req);
  const p = req.params;
  const teamId = str(p.teamId);
  await requirePerson(user, teamId, MANAGING_ROLES);
  const firstName = str(p.firstName);
  if (!firstName) throw fail(E.VALIDATION_ERROR, 'firstName is required.');
  const email = normEmail(p.email);
  if (email && !EMAIL_RE.test(email)) throw fail(E.INVALID_EMAIL_ADDRESS, 'Invalid email.');
  const fields = { firstName, lastName: str(p.lastName), email, mobilePhone: str(p.mobilePhone) };
  const cp = pointer('Company', teamId);
  if (email) {
    const existing = await new Parse.Query('Person').equalTo('company', cp).doesNotExist('archivedAt')
      .matches('email', `^${escapeRe(email)}$`, 'i').first(M);
    if (existing) return [{ result: 'exists', teamMemberId: existing.id, email }];
    const account = await new Parse.Query(Parse.User).equalTo('email', email).first(M);
    if (account) {
      const linked = await personOf(account, teamId);
      if (linked) return [{ result: 'exists', teamMemberId: linked.id, email }];
      const person = await lib.createPerson(teamId, Object.assign(fields, { user: account }));
      const company = await getObject('Company', teamId);
      await lib.recordMessage({
        channel: 'email', kind: 'teamMemberAdded', to: email, person, company, user,
        subject: `You were added to ${company.get('name')}`, text: `You are now a member of the team ${company.get('name')}.`,
      });
      return [{ result: 'invited', teamMemberId: person.id, email }];
    }
  }
  const person = await lib.createPerson(teamId, fields);
  return [{ result: 'created', teamMemberId: person.id, email }];
});

// providerData.faceRecognition = {referenceImageUrl, updatedAt}; imageUrl "" removes it.
Parse.Cloud.define('saveFaceRecognitionReferenceImage', async req => {
  const user = requireUser(req);
  const { imageUrl } = req.params;
  if (typeof imageUrl !== 'string') throw fail(E.VALIDATION_ERROR, 'imageUrl must be a string.');
  const person = await getObject('Person', req.params.teamMemberId);
  await requireSelfOrManager(user, person);
  const providerData = Object.assign({}, person.get('providerData') || {});
  if (imageUrl === '') delete providerData.faceRecognition;
  else providerData.faceRecognition = { referenceImageUrl: imageUrl, updatedAt: new Date().toISOString() };
  person.set('providerData', providerData);
  await person.save(null, M);
  return { success: true };
});

// S3-presigned-POST-like description: POST multipart to url with these fields, then the file.
Parse.Cloud.define('getUploadPost', async req => {
  requireUser(req);
  if (!str(req.params.fileName)) throw fail(E.VALIDATION_ERROR, 'fileName is required.');
  return { url: `${config.baseURL}/upload`, fields: { key: lib.issueUploadKey(req.params.fileName) } };
});

// ---------------------------------------------------------------- time entries
Parse.Cloud.define('uploadTimeEntryImage', async req => {
  const user = requireUser(req);
  const file = req.params.file;
  if (!(file instanceof Parse.File) || !String(file.url()).startsWith(`${config.serverURL}/files/`)) throw fail(E.VALIDATION_ERROR, 'file must be a saved Parse file.');
  const entry = await getObject('TimeEntry', req.params.timeEntryId, ['person']);
  await requireSelfOrManager(user, entry.get('person'));
  entry.set({ image: file, imageUrl: file.url(), thumbnailUrl: file.url(), imagePending: false });
  return entry.save(null, M);
});

// Reports: per-day totals over [from, to] in tz and per-activity(/client) totals, from the person's
// non-hidden TimeEntry rows (action 1 = in, 2 = out; an in while in switches activity; an open in
// counts until now). Computed at start and stored as a TeamMemberReport row; jobId is its id.
function tzOffset(ms, tz) {
  const parts = new Intl.DateTimeFormat('en-US', {
    timeZone: tz, hourCycle: 'h23', year: 'numeric', month: '2-digit', day: '2-digit',
    hour: '2-digit', minute: '2-digit', second: '2-digit',
  }).formatToParts(new Date(ms));
  const v = {};
  parts.forEach(x => { v[x.type] = x.value; });
  return Date.UTC(+v.year, +v.month - 1, +v.day, +v.hour, +v.minute, +v.second) - Math.floor(ms / 1000) * 1000;
}
function dayStart(y, m, d, tz) {
  const guess = Date.UTC(y, m - 1, d);
  const o1 = tzOffset(guess, tz);
  const t = guess - o1;
  const o2 = tzOffset(t, tz);
  return o2 === o1 ? t : guess - o2;
}
async function computeReport(person, from, to, tz) {
  const [fy, fm, fd] = from.split('-').map(Number);
  const [ty, tm, td] = to.split('-').map(Number);
  const days = Math.round((Date.UTC(ty, tm - 1, td) - Date.UTC(fy, fm - 1, fd)) / 86400000) + 1;
  if (!(days >= 1 && days <= 400)) throw fail(E.VALIDATION_ERROR, 'from..to must span 1 to 400 days.');
  const bounds = [];
  for (let i = 0; i <= days; i++) bounds.push(dayStart(fy, fm, fd + i, tz));
  const start = bounds[0];
  const end = bounds[days];
  const base = () => new Parse.Query('TimeEntry').equalTo('person', pointer('Person', person.id)).doesNotExist('hiddenAt');
  const [before, within, after] = await Promise.all([
    base().lessThan('date', new Date(start)).descending('date').addDescending('createdAt').limit(1).find(M),
    base().greaterThanOrEqualTo('date', new Date(start)).lessThan('date', new Date(end))
      .ascending('date').addAscending('createdAt').limit(10000).find(M),
    base().greaterThanOrEqualTo('date', new Date(end)).ascending('date').addAscending('createdAt').limit(1).find(M),
  ]);
  const segments = [];
  let cur = null;
  for (const e of [...before, ...within, ...after]) {
    const t = e.get('date').getTime();
    const action = e.get('action');
    if (action !== 1 && action !== 2) continue;
    if (cur) segments.push(Object.assign(cur, { end: t }));
    cur = action === 1 ? { start: t, activity: e.get('activity') && e.get('activity').id, client: e.get('client') && e.get('client').id } : null;
  }
  if (cur && cur.start < Date.now()) segments.push(Object.assign(cur, { end: Math.min(Date.now(), end) }));

  const dayMs = new Array(days).fill(0);
  const perActivity = {};
  for (const s of segments) {
    const a = Math.max(s.start, start);
    const b = Math.min(s.end, end);
    if (b <= a) continue;
    for (let i = 0; i < days; i++) dayMs[i] += Math.max(0, Math.min(b, bounds[i + 1]) - Math.max(a, bounds[i]));
    const act = s.activity || '_other';
    const key = s.client ? `${act}:${s.client}` : act;
    perActivity[act] = perActivity[act] || {};
    perActivity[act][key] = (perActivity[act][key] || 0) + (b - a);
  }
  const activityClientTotals = Object.entries(perActivity).map(([act, byKey]) => {
    const secs = Object.fromEntries(Object.entries(byKey).map(([k, ms]) => [k, Math.round(ms / 1000)]));
    const keys = Object.keys(secs);
    return { [act]: keys.length === 1 && keys[0] === act ? secs[act] : secs };
  });
  return { from, to, tz, totals: dayMs.map(ms => Math.round(ms / 1000)), activityClientTotals };
}

Parse.Cloud.define('startTeamMemberReport', async req => {
  const user = requireUser(req);
  const { from, to, tz } = req.params;
  const person = await getObject('Person', req.params.teamMemberId);
  await requireSelfOrManager(user, person);
  const dateRe = /^\d{4}-\d{2}-\d{2}$/;
  if (!dateRe.test(from || '') || !dateRe.test(to || '')) throw fail(E.VALIDATION_ERROR, 'from and to must be yyyy-MM-dd.');
  if (typeof tz !== 'string' || !tz) throw fail(E.VALIDATION_ERROR, 'tz is required.');
  try { new Intl.DateTimeFormat('en-US', { timeZone: tz }); } catch (e) { throw fail(E.VALIDATION_ERROR, 'tz must be an IANA time zone.'); }
  const data = await computeReport(person, from, to, tz);
  const row = new Parse.Object('TeamMemberReport');
  row.set({ user: pointer('_User', user.id), person: pointer('Person', person.id), from, to, tz, data, done: true });
  row.setACL(new Parse.ACL());
  await row.save(null, M);
  return { jobId: row.id };
});

Parse.Cloud.define('fetchReportResult', async req => {
  const user = requireUser(req);
  const jobId = str(req.params.jobId);
  const row = jobId && await new Parse.Query('TeamMemberReport').equalTo('objectId', jobId).first(M);
  if (!row || row.get('user').id !== user.id) throw fail(E.OBJECT_NOT_FOUND, 'No such report job.');
  return { done: row.get('done') === true, data: row.get('data') };
});

// ---------------------------------------------------------------- triggers
Parse.Cloud.beforeSave('Person', async req => {
  const p = req.object;
  if (p.dirty('firstName') || p.isNew()) p.set('canonicalFirstName', str(p.get('firstName')).toLowerCase());
  if (p.dirty('lastName') || p.isNew()) p.set('canonicalLastName', str(p.get('lastName')).toLowerCase());
  if (req.master) return;
  if (!req.original) throw fail(E.OPERATION_FORBIDDEN, 'Members are added with createTeamMember.');
  for (const k of ['role', 'permissionFlags', 'company', 'user', 'lastTimeEntry']) {
    if (p.dirty(k)) throw fail(E.OPERATION_FORBIDDEN, `${k} cannot be changed by the client.`);
  }
  await requireSelfOrManager(req.user, req.original);
});

Parse.Cloud.beforeSave('TimeEntry', async req => {
  const entry = req.object;
  const personPtr = entry.get('person');
  if (!personPtr) throw fail(E.VALIDATION_ERROR, 'person is required.');
  const person = await new Parse.Query('Person').equalTo('objectId', personPtr.id).first(M);
  if (!person || !person.get('company')) throw fail(E.VALIDATION_ERROR, 'Unknown person.');
  if (!req.master) {
    if (req.original && req.original.get('person') && req.original.get('person').id !== person.id) {
      throw fail(E.OPERATION_FORBIDDEN, 'person cannot be changed.');
    }
    await requireSelfOrManager(req.user, person);
  }
  entry.set('company', person.get('company'));
  if (!req.original && typeof entry.get('timestamp') === 'number') {
    const dup = await new Parse.Query('TimeEntry').equalTo('person', pointer('Person', person.id))
      .equalTo('timestamp', entry.get('timestamp')).first(M);
    if (dup) throw fail(E.DUPLICATE_VALUE, 'This time entry was already saved.');
  }
});

function entryJSON(entry) {
  const j = entry.toJSON();
  delete j.ACL;
  j.className = 'TimeEntry';
  return j;
}
const DIFF_KEYS = ['date', 'notes', 'activity', 'client', 'hiddenAt'];
function diffSnapshot(o) {
  const out = {};
  for (const k of DIFF_KEYS) {
    const v = o.get(k);
    out[k] = v instanceof Parse.Object ? pointer(v.className, v.id) : (v === undefined ? null : v);
  }
  return out;
}
function sameValue(a, b) {
  if (a instanceof Parse.Object || b instanceof Parse.Object) return !!a && !!b && a.id === b.id;
  if (a instanceof Date || b instanceof Date) return !!a && !!b && a.getTime() === b.getTime();
  return (a === undefined ? null : a) === (b === undefined ? null : b);
}

/** Points the person's lastTimeEntry at its newest non-hidden entry; tells the team if it changed. */
async function refreshLastTimeEntry(personId, companyId, touchedEntryId, headers) {
  const person = await new Parse.Query('Person').equalTo('objectId', personId).first(M);
  if (!person) return;
  const last = await new Parse.Query('TimeEntry').equalTo('person', pointer('Person', personId)).doesNotExist('hiddenAt')
    .descending('date').addDescending('createdAt').first(M);
  const prevId = person.get('lastTimeEntry') ? person.get('lastTimeEntry').id : null;
  const lastId = last ? last.id : null;
  if (prevId !== lastId) {
    if (last) person.set('lastTimeEntry', last); else person.unset('lastTimeEntry');
    await person.save(null, M);
  }
  if (last && (prevId !== lastId || lastId === touchedEntryId)) {
    lib.emitToTeam(companyId, 'server.teamMember.status', { companyId, teamMemberId: personId, lastTimeEntry: entryJSON(last) }, headers);
  }
}

Parse.Cloud.afterSave('TimeEntry', async req => {
  const entry = req.object;
  const original = req.original;
  const companyId = entry.get('company') && entry.get('company').id;
  const personId = entry.get('person') && entry.get('person').id;

  if (original && !req.master && req.user && DIFF_KEYS.some(k => !sameValue(original.get(k), entry.get(k)))) {
    const author = (await personOf(req.user, companyId)) || (await req.user.fetch(M));
    const log = new Parse.Object('ActionLog');
    log.set({
      relatedObjectId: entry.id,
      date: new Date(),
      company: pointer('Company', companyId),
      payload: {
        notes: entry.get('updateNotes') || null,
        original: diffSnapshot(original),
        object: diffSnapshot(entry),
        author: { firstName: author.get('firstName') || null, lastName: author.get('lastName') || null },
      },
    });
    const acl = new Parse.ACL();
    acl.setPublicReadAccess(true);
    log.setACL(acl);
    await log.save(null, M);
  }

  if (!original) lib.emitToTeam(companyId, 'server.timeEntry.add', Object.assign(entryJSON(entry), { objectId: entry.id }), req.headers);
  else if (entry.get('hiddenAt') && !original.get('hiddenAt')) lib.emitToTeam(companyId, 'server.timeEntry.delete', { objectId: entry.id, person: personId }, req.headers);
  else lib.emitToTeam(companyId, 'server.timeEntry.update', Object.assign(entryJSON(entry), { objectId: entry.id }), req.headers);

  if (personId) await refreshLastTimeEntry(personId, companyId, entry.id, req.headers);
});

Parse.Cloud.afterDelete('TimeEntry', async req => {
  const entry = req.object;
  const companyId = entry.get('company') && entry.get('company').id;
  const personId = entry.get('person') && entry.get('person').id;
  lib.emitToTeam(companyId, 'server.timeEntry.delete', { objectId: entry.id, person: personId }, req.headers);
  if (personId) await refreshLastTimeEntry(personId, companyId, null, req.headers);
});
