insert into user_entity(guid, login_name, user_name, login_pwd, status) values
 ('u1', 'alice', 'Alice', '5ebe2294ecd0e0f08eab7690d2a6ee69', 1),
 ('u2', 'bob', 'Bob', '5ebe2294ecd0e0f08eab7690d2a6ee69', 1),
 ('u3', 'carol', 'Carol', '5ebe2294ecd0e0f08eab7690d2a6ee69', 0),
 ('u4', 'dave', 'Dave', '5ebe2294ecd0e0f08eab7690d2a6ee69', 1);
insert into user_agent_entity(guid, client_guid, agent_guid, end_time) values
 ('r1', 'u1', 'u2', null), ('r2', 'u1', 'u3', null), ('r3', 'u1', 'u4', '2000-01-01'), ('r4', 'u4', 'u2', '2999-01-01');
insert into org_entity(guid, name) values ('o1', 'Head office');
insert into extended_info(guid, field_name, subject_identity, str_value) values ('e1', 'wx', 'wx-alice', 'alice'), ('e2', 'wx', 'wx-hq', 'o1');
insert into ace_entity(guid, user_guid, resource_guid, operation_masks) values ('a1', 'u1', 'res1', 3);
insert into app_entity(guid, identity, name) values ('app1', 'portal', 'Portal');
insert into function_entity(guid, app_guid, name, url, need_log) values ('f1', 'app1', 'Users', 'GET /users', true), ('f2', 'app1', 'Menu', 'menu', false);
insert into config_entity(full_mark, config_value) values ('sys.flag', 'true'), ('sys.size', '42'), ('sys.name', 'dasc');
